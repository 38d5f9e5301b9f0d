/*
 * Binds a list of Vehicle records to rows of item_vehicleslist, each with a toggle guarded by two
 * modal dialogs. getView fills each row and attaches a click listener that asks the immobilize or
 * mobilize question, chosen by the toggle's new state. Yes opens showInputDialog, and its OK
 * records the new state by position in confirmedStates. getView applies that state on the next
 * bind of the row. No or Cancel set the toggle back to its state before the tap and record
 * nothing.
 */
package pk.com.zalroto.androidapp.Administration.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;

public class CustomMobilityVehiclesListAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Held by reference, not copied; getCount, getItem and getView index into it directly, so each
     * position must be below its size.
     */
    private ArrayList<Vehicle> vehiclesList;
    // The toggle's state that OK confirmed, by position; a row that has none shows unchecked.
    private final SparseBooleanArray confirmedStates = new SparseBooleanArray();

    public CustomMobilityVehiclesListAdapter(Activity activity, ArrayList<Vehicle> vehiclesList) {
        super();
        this.activity = activity;
        this.vehiclesList = vehiclesList;
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public int getCount()
    {
        return (vehiclesList.size());
    }

    @Override
    public Object getItem(int position)
    {
        return (vehiclesList.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        // The position is returned as the id, so an id names a list slot rather than a particular
        // Vehicle.
        return (position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;

        // A null convertView means no row is being recycled: one is inflated, and its child views
        // are found once and kept in a ViewHolder set as the tag.
        if(convertView==null)
        {
            // With a null parent, the layout parameters on the root element of item_vehicleslist
            // are not resolved against the list.
            vi= getActivity().getLayoutInflater().inflate(R.layout.item_vehicleslist, null);

            ViewHolder newHolder = new ViewHolder();
            newHolder.alias = (TextView) vi.findViewById(R.id.vehicle_alias);
            newHolder.landmark = (TextView) vi.findViewById(R.id.vehicle_landmark);
            newHolder.reason = (TextView) vi.findViewById(R.id.vehicle_reason);
            newHolder.speed = (TextView) vi.findViewById(R.id.vehicle_speed);
            newHolder.recordDateTime = (TextView) vi.findViewById(R.id.vehicle_datetime);
            newHolder.toggleButton = (ToggleButton) vi.findViewById(R.id.toggleButton);
            vi.setTag(newHolder);
        }

        // Everything below is set on each bind, because a recycled row still holds the previous
        // position's text, visibility and toggle.
        final ViewHolder holder=(ViewHolder) vi.getTag();
        final Vehicle vehicle = vehiclesList.get(position);
        holder.alias.setText(vehicle.getAlias());
        holder.landmark.setText(vehicle.getLandMark());
        holder.reason.setText(vehicle.getReason());

        // A negative speed hides the line, but zero shows. For example, 0 gives "SPEED: 0 km/h"
        // and 35 gives "SPEED: 35 km/h".
        if (vehicle.getSpeed() >= 0) {
            holder.speed.setVisibility(View.VISIBLE);
            holder.speed.setText("SPEED: " + vehicle.getSpeed() + " km/h");
        }
        else
            holder.speed.setVisibility(View.GONE);

        // Only a positive record time is shown, as text from getRecordDateTimeString; zero or a
        // negative value hides the line.
        if (vehicle.getRecordDateTime() > 0) {
            holder.recordDateTime.setVisibility(View.VISIBLE);
            holder.recordDateTime.setText(vehicle.getRecordDateTimeString());
        }
        else
            holder.recordDateTime.setVisibility(View.GONE);

        holder.toggleButton.setVisibility(View.VISIBLE);
        // The checked state and the background both come from confirmedStates for this position;
        // otherwise a recycled row would keep the toggle of the row it showed last.
        holder.toggleButton.setChecked(confirmedStates.get(position));
        holder.toggleButton.setBackgroundResource(confirmedStates.get(position) ? R.drawable.btn_on_1 : R.drawable.btn_off_1);
        // Each bind replaces the listener, so the listener captures this bind's position, holder
        // and vehicle.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle has already flipped when onClick runs, so isChecked() is the new
                // state. Checked leads to the immobilize prompt, unchecked to the mobilize prompt.
                // Neither question can be closed unanswered: Yes or No runs.
                if(holder.toggleButton.isChecked()){
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("Are you sure you want to immobilize your vehicle with Reg # " + vehicle.getAlias())
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The question is dismissed before the text-entry dialog
                                    // opens; false selects the immobilize path in showInputDialog.
                                    dialog.dismiss();

                                    showInputDialog(holder, false, position);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sets the toggle back to unchecked, its state before the tap;
                                    // setChecked does not fire the click listener, so no prompt
                                    // reopens.
                                    holder.toggleButton.setChecked(false);
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
                else
                {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("Are you sure you want to mobilize your vehicle with Reg # " + vehicle.getAlias())
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // true selects the mobilize path in showInputDialog.
                                    showInputDialog(holder, true, position);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sets the toggle back to checked, its state before the tap.
                                    holder.toggleButton.setChecked(true);
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });


        return vi;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so that recycled rows are bound
     * without new lookups.
     */
    static class ViewHolder{
        public TextView alias;
        public TextView landmark;
        public TextView reason;
        public TextView speed;
        public TextView recordDateTime;
        public ToggleButton toggleButton;
    }

    /**
     * isMobilized is true on the mobilize path and false on the immobilize path. That is also the
     * toggle's state before the tap, so Cancel restores it by passing isMobilized to setChecked. OK
     * keeps the new checked state, kept for the row's position, and swaps the background: btn_on_1
     * after immobilize, btn_off_1 after mobilize.
     */
    private void showInputDialog(final ViewHolder holder, final boolean isMobilized, final int position) {

        // Inflated anew for each call, so no text carries over from an earlier dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(view);

        final EditText editText = (EditText) view.findViewById(R.id.edittext);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // !isMobilized equals the toggle's checked state after the tap.
                                // For example, immobilize passes false and stores true, so the
                                // next bind of this position shows the toggle checked with
                                // btn_on_1.
                                confirmedStates.put(position, !isMobilized);
                                if(!isMobilized){
                                    // The entered text is used only in this toast message.
                                    CommonMethods.showToast("Entered Pin: " + editText.getText().toString(), Toast.LENGTH_SHORT);
                                    holder.toggleButton.setBackgroundResource(R.drawable.btn_on_1);
                                }else{
                                    CommonMethods.showToast("Entered Pin: " + editText.getText().toString(), Toast.LENGTH_SHORT);
                                    holder.toggleButton.setBackgroundResource(R.drawable.btn_off_1);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel writes nothing to confirmedStates, so the stored state
                                // for this position stays as it was.
                                holder.toggleButton.setChecked(isMobilized);
                                dialog.cancel();
                            }
                        });

        alertDialogBuilder.create().show();
    }
}
