/*
 * Feeds a ListView with one row per vehicle from a list it holds by reference. getView inflates a
 * row layout only when no recycled view is offered, caches its text views in a holder on the tag,
 * then fills them from the vehicle at that position, hiding speed and record time when those
 * values are absent.
 */
package pk.com.zalroto.androidapp.Home.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.R;

public class CustomListAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Kept as the caller's list rather than copied; count and items are read from it on each call.
     */
    private ArrayList<Vehicle> vehiclesList;

    public CustomListAdapter(Activity activity, ArrayList<Vehicle> vehiclesList) {
        this.activity = activity;
        this.vehiclesList = vehiclesList;
    }

    private Activity getActivity() {
        return this.activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder, so only a new row needs inflating and view
        // lookups.
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_vehicleslist, null);

            // == ViewHolder for reusing views ==
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.alias = (TextView) convertView.findViewById(R.id.vehicle_alias);
            viewHolder.landmark = (TextView) convertView.findViewById(R.id.vehicle_landmark);
            viewHolder.reason = (TextView) convertView.findViewById(R.id.vehicle_reason);
            viewHolder.speed = (TextView) convertView.findViewById(R.id.vehicle_speed);
            viewHolder.recordDateTime = (TextView) convertView.findViewById(R.id.vehicle_datetime);
            convertView.setTag(viewHolder);
            // =================================
        }

        // Fill View with Vehicle Data
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Vehicle vehicle = vehiclesList.get(position);

        viewHolder.alias.setText(vehicle.getAlias());
        viewHolder.landmark.setText(vehicle.getLandMark());
        viewHolder.reason.setText(vehicle.getReason());

        // Check if speed is available
        if (vehicle.getSpeed() >= 0) {
            viewHolder.speed.setVisibility(View.VISIBLE);
            viewHolder.speed.setText("SPEED: " + vehicle.getSpeed() + " km/h");
        } else
            viewHolder.speed.setVisibility(View.GONE);

        // Check if record time is present
        if (vehicle.getRecordDateTime() > 0) {
            viewHolder.recordDateTime.setVisibility(View.VISIBLE);
            viewHolder.recordDateTime.setText(vehicle.getRecordDateTimeString());
        } else
            viewHolder.recordDateTime.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return vehiclesList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehiclesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list order changes.
        return position;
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
