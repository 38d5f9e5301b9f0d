/*
 * Supplies the content of a Google Maps info window for either a live vehicle marker or a trip
 * step marker. The constructor inflates one layout and stores its text views in a holder on the
 * view's tag. Each time the map asks for contents, render reads the marker's title to pick the
 * type, decodes the marker's JSON snippet with Gson and rewrites that same view.
 */
package pk.com.zalroto.androidapp.Home.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.Home.Model.VehicleTripStep;
import pk.com.zalroto.androidapp.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * One view is reused for every marker, so each render overwrites the text left by the previous
     * marker.
     */
    private View infoWindowView;

    private Activity activity;

    public CustomInfoWindowAdapter(Activity activity) {
        if (infoWindowView == null) {
            this.activity = activity;
            infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.infowindow, null);

            // == ViewHolder for reusing views ==
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.alias = (TextView) infoWindowView.findViewById(R.id.vehicle_alias);
            viewHolder.landmark = (TextView) infoWindowView.findViewById(R.id.vehicle_landmark);
            viewHolder.reason = (TextView) infoWindowView.findViewById(R.id.vehicle_reason);
            viewHolder.speed = (TextView) infoWindowView.findViewById(R.id.vehicle_speed);
            viewHolder.recordDateTime = (TextView) infoWindowView.findViewById(R.id.vehicle_datetime);
            // The holder is stored on the tag so render can reach the text views without searching
            // the layout each time.
            infoWindowView.setTag(viewHolder);
            // =================================
        }
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * Returning null lets the map draw its default window frame and then call getInfoContents for
     * what goes inside it.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker);
        return infoWindowView;
    }

    /**
     * Populate data from corresponding Vehicle
     *
     * @param marker selected from map
     */
    private void render(Marker marker) {
        ViewHolder viewHolder = (ViewHolder) infoWindowView.getTag();

        // Check Title for Identifying Marker Type
        String title = marker.getTitle();
        // Only a title equal to exactly "Vehicle" takes this branch; a title such as "Vehicle 2"
        // or any other text is read as a trip step, so the snippet must hold JSON of the matching
        // class.
        if (title.contains("Vehicle") && title.length() == "Vehicle".length()) {
            // Create vehicle object from marker snippet
            Vehicle vehicle = new Gson().fromJson(marker.getSnippet(), Vehicle.class);

            // Update views in info window
            viewHolder.alias.setText(vehicle.getAlias());
            viewHolder.landmark.setText(vehicle.getLandMark());
            // Status and speed get labels here, so for example a speed of 40 shows as "Speed - 40
            // km/h".
            viewHolder.reason.setText("Status - " + vehicle.getReason());
            viewHolder.speed.setText("Speed - " + vehicle.getSpeed() + " km/h");
            viewHolder.recordDateTime.setText("Record Time: " + vehicle.getRecordDateTimeString());
        } else {
            // Create vehicle trip step from marker snippet
            VehicleTripStep vehicleTripStep = new Gson().fromJson(marker.getSnippet(), VehicleTripStep.class);

            // Update views in info window

            // Index -> Start Point or Step
            String index;
            // Index 0 marks the first point of a trip and shows as "START POINT"; index 3 shows as
            // "STEP: 3".
            if (vehicleTripStep.getIndex() == 0)
                index = "START POINT";
            else
                index = "STEP: " + vehicleTripStep.getIndex();

            viewHolder.alias.setText(index);
            viewHolder.landmark.setText(vehicleTripStep.getLandmark());
            viewHolder.reason.setText("Status - " + vehicleTripStep.getReason());
            viewHolder.speed.setText("Speed - " + vehicleTripStep.getSpeed() + " km/h");
            viewHolder.recordDateTime.setText("Record Time: " + vehicleTripStep.getRecordDateTimeString());
        }
    }

    // ==== ViewHolder for Performance ====
    static class ViewHolder {
        public TextView alias;
        public TextView landmark;
        public TextView reason;
        public TextView speed;
        public TextView recordDateTime;
    }
    // ====================================

}
