/*
 * Shows a vehicle's trips in a ListView with a summary row on top. The list is reversed in place
 * when given to the constructor or populateList; after that, position 0 is drawn as an all-day row
 * with month, day of month and mileage, and every other position as a numbered trip row with start
 * time, end time and mileage. getItemViewType and getViewTypeCount tell the ListView there are two
 * row kinds, so it only hands back a recycled view of the same kind and each branch can cast the
 * tag to its own holder. clearList and populateList change the data and call notifyDataSetChanged
 * so the list redraws.
 */
package pk.com.zalroto.androidapp.Home.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import pk.com.zalroto.androidapp.Home.Model.VehicleTrip;
import pk.com.zalroto.androidapp.R;

/**
 * Lint's DefaultLocale check is suppressed for the toUpperCase call made without a Locale.
 */
@SuppressLint("DefaultLocale")
public class CustomVehicleTripsAdapter extends BaseAdapter {

    private static final int TYPE_ALL_DAY = 1;
    private static final int TYPE_TRIP = 0;
    /**
     * View types must run from 0 to the count minus one, so trip is 0, all day is 1 and the count
     * is 2.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ALL_DAY + 1;

    private ArrayList<VehicleTrip> vehicleTripsList;

    protected Activity activity;

    public CustomVehicleTripsAdapter(Activity activity, ArrayList<VehicleTrip> vehicleTripsList) {
        // Collections.reverse changes the caller's list itself, so [a, b, c] becomes [c, b, a] and
        // c becomes the all-day row.
        if (vehicleTripsList != null)
            Collections.reverse(vehicleTripsList);
        this.activity = activity;
        this.vehicleTripsList = vehicleTripsList;
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Draw Vehicle Trip View or All Day View
        if (type != TYPE_ALL_DAY) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_vehicletripitem, null);

                // == ViewHolder for reusing views ==
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.index = (TextView) convertView.findViewById(R.id.trip_index);
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.trip_start_time);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.trip_end_time);
                viewHolder.mileage = (TextView) convertView.findViewById(R.id.trip_mileage);

                convertView.setTag(viewHolder);
                // =================================
            }

            // Fill View with Vehicle Data
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            VehicleTrip vehicleTrip = vehicleTripsList.get(position);

            // The label is the raw position, so the first trip under the summary row shows 1.
            viewHolder.index.setText(String.valueOf(position));
            viewHolder.startTime.setText(vehicleTrip.getStartTimeString());
            viewHolder.endTime.setText(vehicleTrip.getEndTimeString());

            viewHolder.mileage.setText(vehicleTrip.getMileageString());

            return convertView;
        }

        return getAllDayView(position, convertView);
    }

    /**
     * Inflates All-Day View in position 0
     *
     * @param position    of whole list
     * @param convertView current
     * @return view
     */
    private View getAllDayView(int position, View convertView) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_trips_allday, null);

            // == ViewHolder for reusing views ==
            ViewHolderAllDay viewHolder = new ViewHolderAllDay();
            viewHolder.month = (TextView) convertView.findViewById(R.id.date_month);
            viewHolder.dayOfMonth = (TextView) convertView.findViewById(R.id.date_dayofmonth);
            viewHolder.mileage = (TextView) convertView.findViewById(R.id.date_mileage);
            convertView.setTag(viewHolder);
            // =================================
        }

        // Fill View with Vehicle Data
        ViewHolderAllDay viewHolder = (ViewHolderAllDay) convertView.getTag();
        VehicleTrip vehicleTrip = vehicleTripsList.get(position);

        // A start time of 0 is treated as missing, and every field then shows "N/A".
        if (vehicleTrip.getStartDateTime() != 0) {
            String dayOfWeek = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "EEEE");
            String month = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "MMM");
            String dayOfMonth = vehicleTrip.getFormattedDateTimeString(vehicleTrip.getStartDateTime(), "d");

            // The short month name is upper-cased, so in an English locale "Jan" shows as "JAN".
            viewHolder.month.setText(month.toUpperCase());
            viewHolder.dayOfMonth.setText(dayOfMonth);

            viewHolder.mileage.setText(vehicleTrip.getMileageString());
        } else {
            viewHolder.month.setText("N/A");
            viewHolder.dayOfMonth.setText("N/A");

            viewHolder.mileage.setText("N/A");
        }

        return convertView;
    }

    /**
     * Clears whole vehicle trips list
     */
    public void clearList() {
        // With no list set there is nothing to clear or redraw.
        if (vehicleTripsList == null)
            return;

        vehicleTripsList.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets new vehicle trips list
     *
     * @param vehicleTripsList new data
     */
    public void populateList(ArrayList<VehicleTrip> vehicleTripsList) {
        // The new list is reversed in place as in the constructor, so its last item becomes the
        // summary row; a null list is stored as it is.
        if (vehicleTripsList != null)
            Collections.reverse(vehicleTripsList);
        this.vehicleTripsList = vehicleTripsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vehicleTripsList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleTripsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the all-day type, whichever trip it holds.
        return (position == 0) ? TYPE_ALL_DAY : TYPE_TRIP;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    // ==== ViewHolder for Performance ====
    static class ViewHolderAllDay {
        public TextView month;
        public TextView dayOfMonth;
        public TextView mileage;
    }

    static class ViewHolder {
        public TextView index;
        public TextView startTime;
        public TextView endTime;
        public TextView mileage;
    }
    // ====================================

}
