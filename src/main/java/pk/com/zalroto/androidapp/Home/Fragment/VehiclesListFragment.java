/*
 * Shows the signed-in user's vehicles in a searchable list, first from the vehicle JSON cached in
 * preferences and then, on demand, from the server. onCreateView reads the cached list and the
 * user key, wires the activity's refresh and search buttons and the search filter, and handles
 * taps on items. Refresh runs RefreshVehiclesListTask, which posts the user key and rebuilds
 * masterVehicleList and its adapter. Tapping a vehicle, when fine or coarse location is granted,
 * runs GetVehicleDetailsTask, which posts the unit ID and opens VehiclesMapFragment with the
 * returned data. Both tasks parse the server reply with handleResponse and share the progress
 * dialog; onPause cancels them and hides the toolbar buttons, and onResume shows the buttons
 * again.
 */
package pk.com.zalroto.androidapp.Home.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.androidapp.Activity.SignInActivity;
import pk.com.zalroto.androidapp.Home.Adapter.CustomListAdapter;
import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnection;
import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

public class VehiclesListFragment extends Fragment {
    /**
     * Request code sent with the location permission request from the item click listener.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION_PHONE = 1;
    /**
     * Handles to the running tasks, kept so onPause can cancel them; each new execute overwrites
     * the previous handle.
     */
    private RefreshVehiclesListTask refreshVehiclesListTask;
    private GetVehicleDetailsTask vehicleDetailsTask;
    /**
     * Full vehicle list from preferences or the server. The search filter only reads it, and
     * refresh clears and refills this same instance.
     */
    ArrayList<Vehicle> masterVehicleList = new ArrayList<Vehicle>();
    Vehicle selectedVehicle;
    /**
     * Replaced with a new adapter on every filter change and on every successful refresh.
     */
    CustomListAdapter mAdapter;
    EditText searchBoxView;
    private ListView vehiclesListView;
    private ImageButton refreshImageButton;
    private ImageButton searchImageButton;
    /**
     * Filled from preferences in onCreateView and sent as "UserKey" in every request this fragment
     * makes.
     */
    public String AUTH_USER_KEY = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.activity_vehicleslist, container, false);

        // Both views must be found before searchBoxChangeListener runs, because it returns early
        // without a search box and its watcher writes to vehiclesListView.
        searchBoxView = (EditText) fragmentView.findViewById(R.id.search_box);
        vehiclesListView = (ListView) fragmentView.findViewById(R.id.list);
        searchBoxChangeListener();


        // The refresh and search buttons belong to the activity's layout rather than this
        // fragment's, so they are looked up through getActivity() and their visibility is managed
        // here, in onResume and in onPause.
        refreshImageButton = (ImageButton) getActivity().findViewById(R.id.ibMenuRefresh);
        refreshImageButton.setVisibility(View.VISIBLE);
        refreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Posts {"UserKey": key} to GetVehiclesByLogin, the same request the
                    // action_refresh menu item sends.
                    final String refreshURL = SignInActivity.BASE_URL + "GetVehiclesByLogin";
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("UserKey", AUTH_USER_KEY);
                    // Parameter order matters: doInBackground casts params[0] to the URL string
                    // and params[1] to the JSON body.
                    refreshVehiclesListTask = (RefreshVehiclesListTask) new RefreshVehiclesListTask().execute(refreshURL, jsonParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        searchImageButton = (ImageButton) getActivity().findViewById(R.id.ibMenuSearch);
        searchImageButton.setVisibility(View.VISIBLE);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBoxView != null) {
                    if (searchBoxView.getVisibility() == View.GONE) {
                        searchBoxView.setVisibility(View.VISIBLE);
                    } else {
                        // Clearing the text fires the TextWatcher, which puts the full list back
                        // before the box is hidden.
                        searchBoxView.setText("");
                        searchBoxView.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Defaults give an empty JSON array when no list was cached and an empty key when no user
        // key was stored.
        String returnedVehicles = CommonMethods
                .getStringPreference(getActivity(), "VEHICLES", "VEHICLES_LIST", "[]");
        AUTH_USER_KEY = CommonMethods
                .getStringPreference(getActivity(), "USER", "USER_AUTH_KEY", "");

        // The fragment instance can outlive its view, for example when it comes back from the back
        // stack after the map screen, so onCreateView runs again; without clearing, the cached
        // vehicles would be appended a second time.
        masterVehicleList.clear();
        try {
            // If no vehicle list has been stored, the default "[]" reads as no vehicles; a stored
            // value that is not a JSON array throws and the JSON error toast is shown.
            JSONArray vehiclesJsonArray = new JSONArray(returnedVehicles);
            for (int i = 0; i < vehiclesJsonArray.length(); i++) {
                JSONObject vehicleObject = vehiclesJsonArray.getJSONObject(i);
                Vehicle masterVehicle = new Vehicle(vehicleObject);
                masterVehicleList.add(masterVehicle);
            }
            // The adapter is set only when there is at least one vehicle; otherwise the list is
            // hidden and the emptyList view is shown.
            if (masterVehicleList.size() > 0) {
                mAdapter = new CustomListAdapter(getActivity(), masterVehicleList);
                vehiclesListView.setAdapter(mAdapter);
            } else {
                vehiclesListView.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(Reason.JSON_EXCEPTION.getMessage());
        }


        // ListView Item Click Listener
        vehiclesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the current adapter, so while a filter is active
                // the position maps to the filtered list, not to masterVehicleList.
                selectedVehicle = (Vehicle) parent.getItemAtPosition(position);

                // The permission request is made only when both fine and coarse location are
                // denied; if either one is granted, the details request goes ahead.
                if (ActivityCompat.checkSelfPermission(
                        getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(
                        getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_FINE_LOCATION_PHONE);
                } else {
                    // Runs the details request for the tapped vehicle.
                    callTest(selectedVehicle);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings back the toolbar buttons that onPause hid when this fragment was paused.
        if (searchImageButton.getVisibility() == View.GONE) {
            searchImageButton.setVisibility(View.VISIBLE);
        }

        if (refreshImageButton.getVisibility() == View.GONE) {
            refreshImageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
            case R.id.action_refresh:
                // Builds the same request as the toolbar refresh button; if building the JSON
                // fails, the item is passed on to the superclass instead of being reported as
                // handled.
                JSONObject jsonParams = null;
                try {
                    jsonParams = new JSONObject();
                    jsonParams.put("UserKey", AUTH_USER_KEY);
                    String refreshURL = SignInActivity.BASE_URL + "GetVehiclesByLogin";

                    refreshVehiclesListTask = (RefreshVehiclesListTask) new RefreshVehiclesListTask().execute(refreshURL, jsonParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.onOptionsItemSelected(item);
                }
                return true;

            case R.id.action_search:
                // Same toggle as the search button: show the box, or clear it, which restores the
                // full list, and then hide it.
                if (searchBoxView != null) {
                    if (searchBoxView.getVisibility() == View.GONE) {
                        searchBoxView.setVisibility(View.VISIBLE);
                    } else {
                        searchBoxView.setText("");
                        searchBoxView.setVisibility(View.GONE);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Attaches a TextWatcher that rebuilds the list's adapter on every text change; it does
     * nothing if the search box was not found.
     */
    public void searchBoxChangeListener() {
        if (searchBoxView == null) {
            return;
        }
        searchBoxView.addTextChangedListener(new TextWatcher() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //  actual filtering that corresponds with search text
                // and set new adapter with result to current listview
                String keyword = searchBoxView.getText().toString();
                ArrayList<Vehicle> newList = new ArrayList<>();
                // if the search filed is empty show complete list
                if (keyword.length() == 0) {
                    // An empty keyword hands the master list itself to the new adapter, not a
                    // copy.
                    newList = masterVehicleList;
                } else {
                    // else filter according to search text
                    for (int i = 0; i < masterVehicleList.size(); i++) {
                        if (masterVehicleList.get(i).getAlias().toLowerCase().contains(keyword.toLowerCase()))
                            newList.add(masterVehicleList.get(i));
                    }
                }
                // A new adapter is created for each change rather than updating the existing one.
                mAdapter = new CustomListAdapter(getActivity(), newList);
                vehiclesListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onPause() {
        // Cancelling with interrupt means AsyncTask calls onCancelled instead of onPostExecute,
        // and onCancelled hides the progress dialog, so a paused screen does not keep it open.
        if(vehicleDetailsTask != null) {
            vehicleDetailsTask.cancel(true);
        }

        if(refreshVehiclesListTask != null) {
            refreshVehiclesListTask.cancel(true);
        }
        super.onPause();

        // Hidden after the superclass has paused, so other screens in the activity do not show
        // this fragment's buttons.
        refreshImageButton.setVisibility(View.GONE);
        searchImageButton.setVisibility(View.GONE);
    }


    /**
     * Expects a reply shaped as {"d": {"Data": string, "Reason": int}}. The Reason int indexes
     * Reason.values() in declaration order, so 2 selects the third declared constant. An index
     * outside that range throws ArrayIndexOutOfBoundsException, which the JSONException handler
     * does not catch.
     */
    private Reason handleResponse(JSONObject response) {

        Reason reason = Reason.SUCCESS;
        try {
            JSONObject jsonData = response.getJSONObject("d");
            String message = jsonData.getString("Data");
            int reasonCode = jsonData.getInt("Reason");
            reason = Reason.values()[reasonCode];
            switch (reason) {
                case SUCCESS:
                    // Only on SUCCESS is the Data string attached through putData; both tasks'
                    // onPostExecute read it back with getData.
                    reason.putData(message);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "d", "Data" or "Reason" key, or a value of the wrong type, turns the
            // result into JSON_EXCEPTION.
            reason = Reason.JSON_EXCEPTION;
        }
        return reason;
    }


    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * True only when there is an active network and it reports being connected; both tasks check
     * this before any request.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Swaps the content frame for the target fragment with enter and exit animations, tagged
     * "fragment" and not added to the back stack.
     */
    private void changeFragment(Fragment targetFragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.fragmentFrameLayout, targetFragment, "fragment").commit();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the permission result by showing a short toast only.
        Toast.makeText(getActivity(), "IN REQUEST Permission", Toast.LENGTH_SHORT).show();

    }


    /**
     * Posts {"UnitID": the vehicle's unit master ID, "UserKey": key} to GetVehicleDetailsByUnitID.
     * The vehicle itself goes in as a third task parameter.
     */
    private void callTest(Vehicle myVehicle) {

        String VEHICLE_DETAILS_URL = SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("UnitID", myVehicle.getUnitMasterID());
            jsonParams.put("UserKey", AUTH_USER_KEY);
            vehicleDetailsTask = (GetVehicleDetailsTask) new GetVehicleDetailsTask().execute(VEHICLE_DETAILS_URL, jsonParams, myVehicle);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one vehicle's details off the main thread and, on success, replaces this list with
     * the map screen.
     */
    private class GetVehicleDetailsTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            // The dialog shown here is hidden in either onCancelled or onPostExecute, whichever
            // runs.
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            CommonMethods.hideProgressDialog();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (!isOnline()) {
                // Without a connection no request is made and NO_NETWORK goes straight to
                // onPostExecute.
                return Reason.NO_NETWORK;
            }
            try {
                String response = "";
                // Lollipop and later use CustomHttpUrlConnectionTest and older versions use
                // CustomHttpUrlConnection; both are called with the URL and the JSON body and
                // return the reply text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CustomHttpUrlConnectionTest httpConnection = new CustomHttpUrlConnectionTest();
                    response = httpConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                } else {
                    CustomHttpUrlConnection httpConnection = new CustomHttpUrlConnection();
                    response = httpConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                }
                // A reply that is not a JSON object throws JSONException and becomes
                // JSON_EXCEPTION.
                JSONObject json = new JSONObject(response);
                return handleResponse(json);
            } catch (IOException e) {
                e.printStackTrace();
                return Reason.IO_EXCEPTION;
            } catch (JSONException e) {
                e.printStackTrace();
                return Reason.JSON_EXCEPTION;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns only Reason values, so this cast holds for every path.
            Reason reason = (Reason) result;
            switch (reason) {
                case SUCCESS:
                    Bundle bundle = new Bundle();
                    // Passes the raw Data string to the map fragment under the "vehicle" key.
                    bundle.putString("vehicle", reason.getData());
                    Fragment vehiclesMapFragment = new VehiclesMapFragment();
                    vehiclesMapFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Added to the back stack, so Back returns to this list and onCreateView runs
                    // again.
                    transaction.replace(R.id.fragmentFrameLayout, vehiclesMapFragment)
                        .addToBackStack(null);
                    transaction.commit();
                    CommonMethods.hideProgressDialog();
                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    // Shows the message of any non-success Reason, such as NO_NETWORK or
                    // IO_EXCEPTION.
                    toast(reason.getMessage());
                    super.onPostExecute(result);
                    break;
            }
        }
    }


    /**
     * Reloads the vehicle list from the server, following the same request path as
     * GetVehicleDetailsTask, and rebuilds the list in place.
     */
    private class RefreshVehiclesListTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            CommonMethods.hideProgressDialog();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {

            Reason reason = Reason.ERROR;

            if (!isOnline()) {
                return Reason.NO_NETWORK;
            }
            try {

                String response = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CustomHttpUrlConnectionTest httpConnection = new CustomHttpUrlConnectionTest();
                    response = httpConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                } else {
                    CustomHttpUrlConnection httpConnection = new CustomHttpUrlConnection();
                    response = httpConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                }
                JSONObject json = new JSONObject(response);
                // Every path through the try and its catches assigns reason before the single
                // return.
                reason = handleResponse(json);
            } catch (IOException e) {
                e.printStackTrace();
                reason = Reason.IO_EXCEPTION;
            } catch (JSONException e) {
                e.printStackTrace();
                reason = Reason.JSON_EXCEPTION;
            }
            return reason;
        }

        @Override
        protected void onPostExecute(Object result) {
            Reason reason = (Reason) result;
            switch (reason) {
                case SUCCESS:
                    // Cleared before parsing, so if the Data string is not a JSON array the master
                    // list stays empty and the JSON error toast is shown.
                    masterVehicleList.clear();
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(reason.getData());

                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Logs progress as index over last index; five vehicles print "0/4"
                            // through "4/4".
                            System.out.println(j + "/" + String.valueOf(jsonArray.length() - 1));
                            masterVehicleList.add(new Vehicle(jsonArray.getJSONObject(j)));
                        }
                        if (searchBoxView != null) {
                            // Clearing the text fires the filter watcher first; the adapter built
                            // just below then replaces the one the watcher set.
                            searchBoxView.setText("");
                            if (searchBoxView.getVisibility() == View.VISIBLE) {
                                searchBoxView.setVisibility(View.GONE);
                            }
                        }
                        mAdapter = new CustomListAdapter(getActivity(), masterVehicleList);
                        vehiclesListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // As when the screen was built: the list, or the empty view when there are
                        // no vehicles.
                        boolean hasVehicles = masterVehicleList.size() > 0;
                        vehiclesListView.setVisibility(hasVehicles ? View.VISIBLE : View.GONE);
                        // getView() is needed here because the view inflated in onCreateView is
                        // only a local variable there.
                        getView().findViewById(R.id.emptyList).setVisibility(hasVehicles ? View.GONE : View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(Reason.JSON_EXCEPTION.getMessage());
                    }
                    // The dialog is hidden after both a successful parse and a parse failure.
                    CommonMethods.hideProgressDialog();
                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    // Non-success results leave the current list as it is and only show the
                    // Reason's message.
                    toast(reason.getMessage());
                    super.onPostExecute(result);
                    break;
            }
        }
    }
}
