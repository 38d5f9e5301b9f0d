/*
 * Shows one vehicle on a Google map and lets the user browse that vehicle's trips for a chosen
 * day. The vehicle arrives as a JSON array string in the "vehicle" argument and is parsed in
 * onCreateView. Once the map is ready, readyMap centres the camera on the vehicle and draws its
 * marker. Picking a date posts the date, unit id and stored user key to GetVehicleTrips, and the
 * reply fills a trip list. Tapping a trip fetches its steps, which showTripOnMap draws as markers
 * and a polyline, while refresh fetches fresh details and redraws the vehicle marker. The three
 * background tasks share isOnline and handleResponse, and onPause cancels them.
 */
package pk.com.zalroto.androidapp.Home.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.androidapp.Activity.SignInActivity;
import pk.com.zalroto.androidapp.Home.Adapter.CustomInfoWindowAdapter;
import pk.com.zalroto.androidapp.Home.Adapter.CustomVehicleTripsAdapter;
import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.Home.Model.VehicleTrip;
import pk.com.zalroto.androidapp.Home.Model.VehicleTripStep;
import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnection;
import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

/**
 * The date picker reports the chosen day through onDateSet, and getMapAsync delivers the map
 * through onMapReady.
 */
public class VehiclesMapFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener, OnMapReadyCallback {

	/**
	 * Set only by parseVehicleTrips, so it stays null until trips first load; every clearList call
	 * checks for null first.
	 */
	private CustomVehicleTripsAdapter mAdapter;
	/**
	 * Null until onMapReady runs, which is why the map-type buttons check it; showTripOnMap also
	 * reassigns it from the MapView.
	 */
	private GoogleMap googleMap;
	private TextView Trips;
	private MapView mMapView;
	private View view;
	/**
	 * Parsed from element 0 of the argument array and replaced by the refresh task when it
	 * succeeds.
	 */
	private Vehicle vehicle;
	private Button Trip;
	private GetVehicleTripsTask vehicleTripsTask;
	private GetVehicleTripDetailsTask vehicleTripDetailsTask;
	private GetVehicleDetailsOnMapTask vehicleDetailsOnMapTask;
	private String vehicleString;
	/**
	 * Sent as "UnitID" for trip and trip-detail requests, while refresh sends getUnitMasterID
	 * instead.
	 */
	private String vehicleUnitId;
	/**
	 * The single current vehicle marker; drawMarkerVehicle removes it before adding a new one, so
	 * at most one exists.
	 */
	private Marker markerVehicle;

	/**
	 * Holds the step markers from addTripStepMarkers; showTripOnMap treats a non-empty list as a
	 * sign that an earlier trip is still drawn.
	 */
	private ArrayList<Marker> markersList = new ArrayList<Marker>();

	public static final String DATEPICKER_TAG = "datepicker";

	DatePickerDialog datePickerDialog;
	/**
	 * Loaded from preferences in onCreateView, with an empty-string default when nothing is
	 * stored; every request sends it as "UserKey".
	 */
	public String AUTH_USER_KEY = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment must be created with an arguments Bundle, since getString is called on it
		// directly; the string is parsed later, in onCreateView.
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		vehicleString = bundle.getString("vehicle");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflat and return the layout
		view = inflater.inflate(R.layout.activity_vehiclesmap, container,
				false);
		// Refresh requests the vehicle's current details through onRefreshButtonPressed.
		ImageButton refresh_button = (ImageButton) view
				.findViewById(R.id.button_refresh);

		refresh_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshButtonPressed(v);
			}
		});

		// set the trips button on actionbar
		Trips = (TextView) getActivity().findViewById(R.id.trips);
		Trips.setVisibility(View.VISIBLE);
		Trips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout map_overlay = (LinearLayout) view
						.findViewById(R.id.map_overlay);
				// Only VISIBLE and GONE are toggled; an INVISIBLE overlay is left unchanged.
				if (map_overlay.getVisibility() == View.VISIBLE) {
					map_overlay.setVisibility(View.GONE);
				} else if (map_overlay.getVisibility() == View.GONE) {
					map_overlay.setVisibility(View.VISIBLE);
				}
			}
		});
	
		// Used only to open the date picker on today's date; Calendar months are zero-based, which
		// onDateSet undoes with +1.
		Calendar now = Calendar.getInstance();

		mMapView = (MapView) view.findViewById(R.id.mapView1);
		// A MapView has to receive the host's lifecycle calls; the fragment forwards onCreate and
		// onResume here, and onResume, onPause, onDestroy and onLowMemory later.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			// A failed initialisation is only logged, and view setup continues.
			MapsInitializer.initialize(getActivity().getApplicationContext());
			Log.i("AA", "try");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AA", "exceptoion");
		}

		datePickerDialog = DatePickerDialog.newInstance(this,
				now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), true);

		AUTH_USER_KEY = CommonMethods.getStringPreference(getActivity(),
				"USER", "USER_AUTH_KEY", "");

		// Must run after inflation, because it looks up the date button inside view.
		setDateDialogButton();
		try {

			// Only element 0 of the array is used. If parsing throws, vehicle stays null and the
			// map is never requested, so readyMap never dereferences a null vehicle.
			JSONArray jsonArray = new JSONArray(vehicleString);
			vehicle = new Vehicle(jsonArray.getJSONObject(0));
			vehicleUnitId = vehicle.getUnitID();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (vehicle != null) {

			mMapView = (MapView) view.findViewById(R.id.mapView1);
			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();

			try {
				MapsInitializer.initialize(getActivity().getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// onMapReady is called later, once the map is available, not during this call.
			mMapView.getMapAsync(this);

		}

		RadioButton NormalbtnMap = (RadioButton) view
				.findViewById(R.id.normal_map);

		NormalbtnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until onMapReady has stored the map.
				if (googleMap != null) {
					if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
			}
		});

		RadioButton SatbtnMap = (RadioButton) view
				.findViewById(R.id.satellite_map);

		SatbtnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		mMapView.onResume();
		// Restores the activity's trips view after it was hidden.
		if (Trips.getVisibility() == View.GONE) {
			Trips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the activity-owned trips view so it does not stay on screen after this fragment is
		// gone.
		Trips.setVisibility(View.GONE);
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onPause() {
		// cancel(true) may interrupt a running request. A cancelled task runs onCancelled instead
		// of onPostExecute, and onCancelled hides the progress dialog.
		if (vehicleTripsTask != null) {
			vehicleTripsTask.cancel(true);
		}
		if (vehicleTripDetailsTask != null) {
			vehicleTripDetailsTask.cancel(true);
		}
		if (vehicleDetailsOnMapTask != null)
			vehicleDetailsOnMapTask.cancel(true);
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Chooses the icon from speed first, then reason. Speed above 0 gives the moving icon,
	 * whatever the reason. Speed 0 with reason "IGNITION ON" (case-insensitive) gives the
	 * ignition-on icon. Anything else gives the ignition-off icon. The first two are rotated by
	 * getDirection, the last is not. The snippet carries the vehicle serialised by Gson instead of
	 * display text. googleMap must already be set.
	 */
	public void drawMarkerVehicle(Vehicle vehicleDrawmarker) {

		if (markerVehicle != null) {
			markerVehicle.remove();
		}
		Gson gson = new Gson();

		String rowObject = gson.toJson(vehicleDrawmarker);
		Bitmap markericon ;

		if (vehicleDrawmarker.getSpeed() > 0) {

			// 35 is passed through getMarkerBitmap as the target bitmap width in pixels.
			markericon = getMarkerBitmap(getActivity(), "marker_moving", 35);
			markerVehicle = googleMap.addMarker(new MarkerOptions()
					.title("Vehicle").snippet(rowObject).flat(true)
					.position(vehicleDrawmarker.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f)
					.rotation((float) vehicleDrawmarker.getDirection()));

		} else if (vehicleDrawmarker.getReason().equalsIgnoreCase(
				"Ignition on")) {

			markericon = getMarkerBitmap(getActivity(), "marker_ignition_on", 35);
			markerVehicle = googleMap.addMarker(new MarkerOptions()
					.title("Vehicle").snippet(rowObject).flat(true)
					.position(vehicleDrawmarker.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f)
					.rotation((float) vehicleDrawmarker.getDirection()));

		} else {
			markericon = getMarkerBitmap(getActivity(), "marker_ignition_off", 35);
			markerVehicle = googleMap.addMarker(new MarkerOptions()
					.title("Vehicle").snippet(rowObject).flat(true)
					.position(vehicleDrawmarker.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigates up to the parent activity; action_trips toggles the trip overlay in the
		// same way as the trips view click.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(getActivity());
			return true;
		case R.id.action_trips:
			LinearLayout map_overlay = (LinearLayout) view
					.findViewById(R.id.map_overlay);
			if (map_overlay.getVisibility() == View.VISIBLE) {
				map_overlay.setVisibility(View.GONE);
			} else if (map_overlay.getVisibility() == View.GONE) {
				map_overlay.setVisibility(View.VISIBLE);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The picker is set up again on each click and shown through the activity's support fragment
	 * manager under DATEPICKER_TAG.
	 */
	public void setDateDialogButton() {
		Button showDateDialog = (Button) view.findViewById(R.id.button_date);
		showDateDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1985, 2028);
				datePickerDialog.show(getActivity().getSupportFragmentManager(),
						DATEPICKER_TAG);

			}
		});
	}

	/**
	 * currentDay comes from onDateSet as year-month-day without zero padding. Only the latest task
	 * is kept in vehicleTripsTask, so onPause cancels only that one.
	 */
	public void callGetVehicleTripsTask(String currentDay) {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("Date", currentDay);
			parameters.put("UnitID", vehicleUnitId);
			parameters.put("UserKey", AUTH_USER_KEY);
			vehicleTripsTask = (GetVehicleTripsTask) new GetVehicleTripsTask()
					.execute(
							SignInActivity.BASE_URL + "GetVehicleTrips",
							parameters);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a trip row is tapped; the trip's own start and end strings bound the request.
	 */
	public void callGetVehicleTripDetailsTask(VehicleTrip vehicleTrip) {

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("StartDate", vehicleTrip.getStartDateString());
			parameters.put("EndDate", vehicleTrip.getEndDateString());
			parameters.put("UnitID", vehicleUnitId);
			parameters.put("UserKey", AUTH_USER_KEY);
			Log.i("StartDate", vehicleTrip.getStartDateString());
			Log.i("EndDate", vehicleTrip.getEndDateString());
			Log.i("UnitID", vehicleUnitId);
			
			
			vehicleTripDetailsTask = (GetVehicleTripDetailsTask) new GetVehicleTripDetailsTask()
					.execute(
							SignInActivity.BASE_URL + "GetVehicleTripDetails",
							parameters);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * params[0] is the full URL string and params[1] the JSON body. doInBackground returns only
	 * Reason values, which onPostExecute casts back.
	 */
	private class GetVehicleTripsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			CommonMethods.showProgressDialog(getActivity());
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			CommonMethods.hideProgressDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Offline is reported as NO_NETWORK before any connection is tried.
			if (!isOnline()) {
				return Reason.NO_NETWORK;
			} else {
				Reason reason = Reason.ERROR;
				JSONObject result;
				try {
					String dataString = null;
					// Lollipop and later use CustomHttpUrlConnectionTest, older releases use
					// CustomHttpUrlConnection; both are called with the same URL and body.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						CustomHttpUrlConnectionTest customHttpUrlConnection = new CustomHttpUrlConnectionTest();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);
					} else {
						CustomHttpUrlConnection customHttpUrlConnection = new CustomHttpUrlConnection();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);

					}

					// The reply must be a JSON object; handleResponse unwraps its "d" envelope
					// into a Reason.
					result = new JSONObject(dataString);
					reason = handleResponse(result);
				} catch (JSONException e) {
					e.printStackTrace();
					return Reason.JSON_EXCEPTION;

				}

				catch (IOException e) {
					e.printStackTrace();
					return Reason.IO_EXCEPTION;
				}
				return reason;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				// A parse failure or an empty trip list clears the old adapter, so trips from an
				// earlier day are not left showing.
				if (!parseVehicleTrips(reason.getData(), vehicleUnitId)) {
					if (mAdapter != null) {
						mAdapter.clearList();
					}
				}
				CommonMethods.hideProgressDialog();
				onPostProgress(true);
				// SUCCESS returns early and skips super.onPostExecute; every other reason shows
				// its message as a toast.
				return;
			default:
				if (mAdapter != null) {
					mAdapter.clearList();
				}
				CommonMethods.hideProgressDialog();
				onPostProgress(true);
				CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
				break;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Same request and response handling as GetVehicleTripsTask, but the Data is a step array
	 * handed to parseVehicleTripSteps.
	 */
	private class GetVehicleTripDetailsTask extends
			AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			CommonMethods.showProgressDialog(getActivity());
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			CommonMethods.hideProgressDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (!isOnline()) {
				return Reason.NO_NETWORK;
			} else {
				Reason reason = Reason.ERROR;
				JSONObject result;
				try {
					String dataString = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						CustomHttpUrlConnectionTest customHttpUrlConnection = new CustomHttpUrlConnectionTest();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);
					} else {
						CustomHttpUrlConnection customHttpUrlConnection = new CustomHttpUrlConnection();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);

					}
					result = new JSONObject(dataString);
					reason = handleResponse(result);
				} catch (IOException e) {
					e.printStackTrace();
					return Reason.IO_EXCEPTION;
				} catch (JSONException e) {
					reason = Reason.JSON_EXCEPTION;
					e.printStackTrace();
					return reason;
				}
				return reason;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				// On a parse failure the map keeps whatever was drawn before.
				if (!parseVehicleTripSteps(reason.getData(), vehicleUnitId)) {
					CommonMethods.showToast("onPostExecute: Unable to parse STEPS", Toast.LENGTH_SHORT);
				}
				CommonMethods.hideProgressDialog();
				onPostProgress(true);
				return;
			default:
				CommonMethods.hideProgressDialog();
				onPostProgress(true);
				CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
				break;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the vehicle's current state for refresh; on success it moves the camera and redraws
	 * the vehicle marker.
	 */
	private class GetVehicleDetailsOnMapTask extends
			AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			CommonMethods.showProgressDialog(getActivity());
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			CommonMethods.hideProgressDialog();
			onPostProgress(true);
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (!isOnline()) {
				return Reason.NO_NETWORK;
			} else {
				Reason reason = Reason.ERROR;
				String dataString = null;
				JSONObject result;

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						CustomHttpUrlConnectionTest customHttpUrlConnection = new CustomHttpUrlConnectionTest();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);
					} else {
						CustomHttpUrlConnection customHttpUrlConnection = new CustomHttpUrlConnection();
						dataString = customHttpUrlConnection.getJSONFromUrl(
								(String) params[0], (JSONObject) params[1]);
					}
					result = new JSONObject(dataString);
					reason = handleResponse(result);
				} catch (IOException e) {
					reason = Reason.IO_EXCEPTION;
					e.printStackTrace();
					return reason;
				} catch (JSONException e) {
					reason = Reason.JSON_EXCEPTION;
					e.printStackTrace();
					return reason;
				}
				return reason;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			Reason reason = (Reason) result;
			switch (reason) {
			case SUCCESS:
				// The old marker is removed before parsing, so it is gone even if the new data
				// fails to parse.
				if (markerVehicle != null) {
					markerVehicle.remove();
				}
				try {
					// Data must be a JSON array whose first element is the vehicle. On a parse
					// error the reason becomes JSON_EXCEPTION and break drops to the shared toast
					// path below.
					JSONArray jsonArray = new JSONArray(reason.getData());
					vehicle = new Vehicle(jsonArray.getJSONObject(0));
				} catch (JSONException e) {
					e.printStackTrace();
					reason = Reason.JSON_EXCEPTION;
					break;
				}

				// Latitude and longitude arrive as strings. The camera pans to the new position
				// and keeps the current zoom.
				LatLng latLng = new LatLng(Double.parseDouble(vehicle
						.getLatitude()), Double.parseDouble(vehicle
						.getLongitude()));

				googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				drawMarkerVehicle(vehicle);
				CommonMethods.hideProgressDialog();
				onPostProgress(true);
				return;

			default:
				break;

			}
			// Reached for every non-SUCCESS reason and for a parse failure of the vehicle data.
			CommonMethods.hideProgressDialog();
			onPostProgress(true);
			CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}

	}

	/**
	 * Empty hook, called with true from every completion and cancellation path of the three tasks.
	 */
	public void onPostProgress(boolean success) {

	}

	/**
	 * Expects {"d": {"Data": string, "Reason": int}}. The int indexes Reason in declaration order,
	 * so code 0 maps to the first constant. Only SUCCESS gets the data attached. Because enum
	 * constants are single shared instances, the data is stored on the shared SUCCESS constant and
	 * read back with getData in onPostExecute. A missing key returns JSON_EXCEPTION.
	 */
	private Reason handleResponse(JSONObject result) {
		String data;
		try {
			JSONObject jsonData = result.getJSONObject("d");
			data = jsonData.getString("Data");
			int reasonCode = jsonData.getInt("Reason");
			Reason reason = Reason.values()[reasonCode];
			switch (reason) {
			case SUCCESS:
				reason.putData(data);
				break;

			default:
				break;
			}
			return reason;
		} catch (JSONException e) {
			e.printStackTrace();
			return Reason.JSON_EXCEPTION;
		}
	}

	// parses the trips and initiates the list adapter
	private boolean parseVehicleTrips(Object... params) {
		// params[0] is the Data string and params[1] the unit id. The response object holds a
		// "TripData" array and an optional "AllDayData" object.
		ArrayList<VehicleTrip> vehicleTrips = new ArrayList<VehicleTrip>();

		String response = (String) params[0];
		String unitID = (String) params[1];
		try {
			JSONObject jObj = new JSONObject(response);
			JSONObject allTripData = null;

			try {
				allTripData = jObj.getJSONObject("AllDayData");

			} catch (Exception e) {
				// If "AllDayData" is missing, a placeholder with zero times, mileage and points is
				// used, so the summary row is still built.
				allTripData = new JSONObject(
						"{'ID': '0',"
								+ "'StartDateTime': '0',"
								+ "'EndDateTime': '0',"
								+ "'Mileage': 0,"
								+ "'StartPoint': {'Latitude': 0,'Longitude': 0},"
								+ "'EndPoint': {'Latitude': 0,'Longitude': 0}}");
			}

			JSONArray tripDataAllDay = jObj.getJSONArray("TripData");

			// An empty array shows a toast and returns false, and the caller then clears the old
			// list.
			if (tripDataAllDay.toString().equals("[]")) {
				CommonMethods.showToast("No Trips Available",
						Toast.LENGTH_SHORT);
				return false;
			}

			else {
				for (int i = 0; i < tripDataAllDay.length(); i++) {

					vehicleTrips.add(new VehicleTrip(unitID, tripDataAllDay
							.getJSONObject(i)));
				}

				// The all-day summary goes last, so n trips give n+1 rows.
				vehicleTrips.add(new VehicleTrip(unitID, allTripData));	
				mAdapter = new CustomVehicleTripsAdapter(getActivity(),vehicleTrips);

				// The list is looked up in this fragment's view under the platform id
				// android.R.id.list.
				ListView mListView = (ListView) view
						.findViewById(android.R.id.list);
				mListView.setAdapter(mAdapter);
				// Tapping any row, including the summary row, requests details for that row's
				// start and end range.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						VehicleTrip vechicleTrip = (VehicleTrip) parent
								.getItemAtPosition(position);
						callGetVehicleTripDetailsTask(vechicleTrip);

					}
				});
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Data must be a JSON array of steps, and each step gets its array index. An empty array still
	 * reaches showTripOnMap with an empty list.
	 */
	private boolean parseVehicleTripSteps(Object... params) {
		ArrayList<VehicleTripStep> vehicleTripSteps = new ArrayList<VehicleTripStep>();
		String response = (String) params[0];
		String unitID = (String) params[1];
		try {
			JSONArray jsonArray = new JSONArray(response);
			VehicleTripStep step;
			for (int i = 0; i < jsonArray.length(); i++) {
				step = new VehicleTripStep(unitID,
						jsonArray.getJSONObject(i), i);
				vehicleTripSteps.add(step);
			}
			// to clear the window after click on trips button on actionbar
			LinearLayout map_overlay = (LinearLayout) view
					.findViewById(R.id.map_overlay);
			if (map_overlay.getVisibility() == View.VISIBLE) {
				map_overlay.setVisibility(View.GONE);
			}
			showTripOnMap(vehicleTripSteps);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonMethods.showToast(Reason.JSON_EXCEPTION.getMessage(),
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	public void showTripOnMap(ArrayList<VehicleTripStep> listSteps) {
		
		// The map is read synchronously from the MapView at this point, replacing the reference
		// stored by onMapReady.
		googleMap = mMapView.getMap();
		
		ArrayList<LatLng> latlngs = new ArrayList<LatLng>();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// removing all the markers on map of previous trip
				if (markersList.size() > 0) {
					// clear() removes every marker and polyline, including the vehicle marker, so
					// the vehicle is redrawn straight after. On the first trip the list is empty
					// and nothing is cleared.
					googleMap.clear();
					markersList.clear();
					drawMarkerVehicle(vehicle);
				}
				// bulding path points

				
		LatLng latLng;
		// Each step adds one point to the path, widens the camera bounds and gets its own marker.
		for (int i = 0; i < listSteps.size(); ++i) {
			latLng = listSteps.get(i).getLatLng();
			latlngs.add(latLng);
			builder.include(latLng);
			addTripStepMarkers(listSteps.get(i));
		}

		googleMap.addPolyline(new PolylineOptions().addAll(latlngs)
				.geodesic(true).width(15).color(Color.parseColor("#80669900")));
		// A trip without recorded steps has no bounds to fit the camera to.
		if (!latlngs.isEmpty()) {
			// Fits every step into a 400×400 pixel area with 5 pixels of padding; build() needs at
			// least one included point, hence the isEmpty check.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
					400, 400, 5);
			googleMap.animateCamera(cu);
		}
		googleMap
				.addPolyline(new PolylineOptions().addAll(latlngs)
						.geodesic(true).width(15)
						.color(Color.parseColor("#80669900")));

	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {

		// The picker month is zero-based, so a month value of 0 becomes "1" in the request.
		callGetVehicleTripsTask(year + "-" + (month + 1) + "-" + day);

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; it is called
	 * from background threads through getActivity().
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public void onTripsTextViewPressed(View v) {
		// The overlay is searched for inside v, so the toggle only works when v contains the
		// overlay.
		LinearLayout map_overlay = (LinearLayout) v
				.findViewById(R.id.map_overlay);
		if (map_overlay.getVisibility() == View.VISIBLE) {
			map_overlay.setVisibility(View.GONE);
		} else if (map_overlay.getVisibility() == View.GONE) {
			map_overlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decodes the resource, copies it into a mutable bitmap (ARGB_8888 when it has no config) and
	 * draws black text at 15 density-scaled pixels with a white shadow. For a 100×60 bitmap and
	 * text bounds 40×20, x = (100−40)/2 = 30 and the baseline is y = (60+20)/2 = 40, which centres
	 * the text vertically.
	 */
	public static Bitmap drawTextToBitmap(Context gContext, int gResId,
			String gText) {
		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color - black
		paint.setColor(Color.BLACK);
		// text size in pixels
		paint.setTextSize((int) (15 * scale));
		// text shadow
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		// draw text to the Canvas center
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		int x = (bitmap.getWidth() - bounds.width()) / 2;
		int y = (bitmap.getHeight() + bounds.height()) / 2;

		canvas.drawText(gText, x, y, paint);

		return bitmap;
	}

	/**
	 * Each step marker is a 52-pixel-wide icon. Speed above 0 gives "marker_90", rotated by the
	 * step direction. Otherwise reason "Ignition on" gives "marker_yellow", and anything else
	 * gives "marker_black"; neither of these is rotated. The method does nothing when no map is
	 * available. Added markers go into markersList so the next trip can clear them.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addTripStepMarkers(VehicleTripStep vehicleTripStep) {

		if (googleMap == null) {
			// Google Maps not available
			return;
		}

		double angle = vehicleTripStep.getDirection();

		Gson gson = new Gson();

		String rowObject = gson.toJson(vehicleTripStep);
		Marker addedMarker = null;

		Bitmap markericon = null;
	
		if (vehicleTripStep.getSpeed() > 0) {

			markericon = getMarkerBitmap(getActivity(), "marker_90", 52);
			addedMarker = googleMap.addMarker(new MarkerOptions()
					.title("VehicleTripStep").snippet(rowObject).flat(true)
					.position(vehicleTripStep.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f).rotation((float) angle));

		} else if (vehicleTripStep.getReason().equalsIgnoreCase("Ignition on")) {
			markericon = getMarkerBitmap(getActivity(), "marker_yellow", 52);
			addedMarker = googleMap.addMarker(new MarkerOptions()
					.title("VehicleTripStep").snippet(rowObject).flat(true)
					.position(vehicleTripStep.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f));
		} else {
			markericon = getMarkerBitmap(getActivity(), "marker_black", 52);
			addedMarker = googleMap.addMarker(new MarkerOptions()
					.title("VehicleTripStep").snippet(rowObject).flat(true)
					.position(vehicleTripStep.getLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(markericon))
					.anchor(0.5f, 0.5f));
		}

		if (addedMarker != null) {
			markersList.add(addedMarker);
		}

	}

	// scales a drawable to the requested width, keeping its aspect ratio
	private Bitmap getMarkerBitmap(Activity activity, String resource,
			int reqWidthDP) {
		// The drawable is looked up by its resource name at runtime, so it must exist under
		// exactly that name.
		int drawableResourceID = activity.getResources().getIdentifier(
				resource, "drawable", activity.getPackageName());
		Bitmap resizedBitmap = BitmapFactory.decodeResource(getResources(),
				drawableResourceID);
		// Integer arithmetic truncates before rounding: a 80×120 bitmap with width 35 gives
		// 120*35/80 = 4200/80 = 52. reqWidthDP is used directly as a pixel width.
		int reqHeightDP = Math.round((resizedBitmap.getHeight() * reqWidthDP)
				/ resizedBitmap.getWidth());
		BitmapDrawable initialDrawable = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(resizedBitmap, reqWidthDP,
						reqHeightDP, true));
		resizedBitmap = initialDrawable.getBitmap();
		return resizedBitmap;
	}

	/**
	 * Refresh sends getUnitMasterID as "UnitID", not the getUnitID value that the trip requests
	 * use.
	 */
	public void onRefreshButtonPressed(View view) {

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("UnitID", vehicle.getUnitMasterID());
			parameters.put("UserKey", AUTH_USER_KEY);
			vehicleDetailsOnMapTask = (GetVehicleDetailsOnMapTask) new GetVehicleDetailsOnMapTask()
					.execute(
							SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID",
							parameters);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMapReady(GoogleMap map) {
		
		// Stores the map first, because readyMap and every marker method draw on googleMap.
		googleMap = map;
		readyMap();
	}

	private void readyMap() {
		// Perform any camera updates here
		googleMap.setMyLocationEnabled(true);

		googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				final LocationManager manager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);

				// Only warns when GPS is off. Returning false keeps the map's default behaviour of
				// moving the camera to the user's location.
				if (!manager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					CommonMethods.showToast(
							"GPS is disabled, Please Enable GPS from settings",
							Toast.LENGTH_SHORT);
				}
				return false;
			}
		});
		// Starts at zoom 13 on the vehicle. The info window adapter is set before the marker is
		// drawn, so that marker's window uses it.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLatLng(), 13));
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		drawMarkerVehicle(vehicle);

	}

	/**
	 * Places a flat marker at the first point, so directionPoint must not be empty, and then
	 * animates it along the points.
	 */
	public static void setAnimation(GoogleMap myMap,List<LatLng> directionPoint,Bitmap bitmap) {
		Marker marker = myMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
				.position(directionPoint.get(0))
				.flat(true));
		animateMarker(myMap,marker, directionPoint, false);

	}

	/**
	 * A Handler on the calling thread posts one frame about every 16 ms, and each frame moves the
	 * marker to the next point. With 100 points the last is reached after about 1.6 s, and the
	 * marker then stays there. Frames keep being posted until 160000 ms have elapsed, because t
	 * only decides when to stop. After that the marker is hidden or shown according to hideMarker.
	 */
	private static void animateMarker(GoogleMap myMap,final Marker marker,
			final List<LatLng> directionPoint, final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		myMap.getProjection();
		final long duration = 160000;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			int i = 0;

			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);

				if (i < directionPoint.size()) {
					marker.setPosition(directionPoint.get(i));
				}
				i++;

				if (t < 1.0) {
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

}
