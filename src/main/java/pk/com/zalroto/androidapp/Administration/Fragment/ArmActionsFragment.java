package pk.com.zalroto.androidapp.Administration.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pk.com.zalroto.androidapp.Administration.Adapter.CustomArmVehiclesListAdapter;
import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

/**
 * Lists the stored vehicles for arm commands
 */

public class ArmActionsFragment extends Fragment {

    // Member Variables
    ArrayList<Vehicle> armVehicleList;
    ListView armListView;

    public ArmActionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        armVehicleList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_arm_actions, container, false);
        armListView = (ListView) rootView.findViewById(R.id.armVehiclesListview);

        // Load vehicles list from preferences
        String vehiclesJSON =
                CommonMethods.getStringPreference(getActivity(), "VEHICLES", "VEHICLES_LIST", "[]");

        try {
            // With no stored list the default "[]" reads as no vehicles, so "No Vehicles Found"
            // appears; a stored value that is not a JSON array throws and the JSON error toast
            // appears.
            final JSONArray vehiclesJsonArray = new JSONArray(vehiclesJSON);

            // Create Vehicle Objects from JSON Array
            for (int index = 0; index < vehiclesJsonArray.length(); index++) {
                // A non-object element throws, which ends the whole load; vehicles added before it
                // stay in the list, but no adapter is set.
                armVehicleList.add(new Vehicle(vehiclesJsonArray.getJSONObject(index)));
            }

            // The adapter is set only when at least one vehicle was parsed; otherwise the list
            // view is left without an adapter.
            if (armVehicleList.size() > 0)
                armListView.setAdapter(
                        new CustomArmVehiclesListAdapter(getActivity(), armVehicleList));
            else
                CommonMethods.showToast("No Vehicles Found", Toast.LENGTH_SHORT);

        } catch (JSONException e) {
            e.printStackTrace();
            CommonMethods.showToast(Reason.JSON_EXCEPTION.getMessage(), Toast.LENGTH_SHORT);
        }

        return rootView;
    }

}
