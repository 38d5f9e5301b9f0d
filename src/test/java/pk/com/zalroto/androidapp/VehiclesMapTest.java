/*
 * Robolectric tests of the map screen that opens when a vehicle row on MainActivity is tapped. A
 * tap made while location permission is held replaces the fragment in fragmentFrameLayout with
 * VehiclesMapFragment, and the tests read that map's markers, camera, polylines and map type.
 * signIn runs before each test and leaves screen and main on the signed-in list. The helpers
 * openMap, chooseDay and tapFirstTripOfTheDay chain the taps a user would make, and each one waits
 * with AppHarness.idleUntil for its asynchronous step. Expected coordinates, icons and mileages
 * come from the records the service returns, which a test can change through the rule's service
 * field.
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.com.zalroto.androidapp.AppHarness.text;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.zalroto.androidapp.Activity.MainActivity;
import pk.com.zalroto.androidapp.Home.Fragment.VehiclesMapFragment;

@RunWith(RobolectricTestRunner.class)
public class VehiclesMapTest {
    /**
     * The application through which permissions are granted and the location service is reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppHarness.FleetServiceRule fleet = new AppHarness.FleetServiceRule();

    /**
     * The controller is kept so that a test can pause the screen, and main is its activity.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /**
     * Runs before every test, so each test starts signed in on the vehicle list with three rows.
     */
    @Before
    public void signIn() throws Exception {
        screen = AppHarness.mainScreen("ali", "ali123");
        main = screen.get();
    }

    /**
     * Taps a row of the vehicle list. Without location permission, the tap only requests it.
     */
    private void tapVehicle(int position) {
        ListView list = main.findViewById(R.id.list);
        // The same number goes in as both the position and the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the vehicle, with the location permission held, and returns the map screen's map. */
    private GoogleMap openMap(int position) throws Exception {
        // Granting the permission first makes the tap open the map instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapVehicle(position);
        // The fragment swap happens after the details fetch, so the test waits until the container
        // holds the map fragment.
        AppHarness.idleUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentFrameLayout) instanceof VehiclesMapFragment);
        return ((MapView) main.findViewById(R.id.mapView1)).getMap();
    }

    private static String icon(Marker marker) {
        // Robolectric describes a bitmap decoded from a resource by that resource's name, so tests
        // recognise an icon by a drawable name it contains.
        return shadowOf(marker.getIcon().getBitmap()).getDescription();
    }

    /**
     * Opens the date picker, chooses the day and confirms it, which makes the screen fetch that
     * day's trips. The month counts from zero, so 11 gives the row labelled DEC.
     */
    private void chooseDay(int year, int month, int day) throws Exception {
        main.findViewById(R.id.button_date).performClick();
        // The picker fragment is added under the tag "datepicker" by a transaction that runs
        // later, so the test waits for it.
        AppHarness.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
    }

    /**
     * android.R.id.list is the trips list in the map overlay, not the vehicle list R.id.list. Its
     * adapter stays null until trips first arrive.
     */
    private ListAdapter tripRows() {
        return ((ListView) main.findViewById(android.R.id.list)).getAdapter();
    }

    @Test
    public void tappedVehicleIsAskedPermissionThenShownOnMapWithItsInfoWindow() throws Exception {
        // The first tap, made without the permission, only records a request for
        // ACCESS_FINE_LOCATION and does not open the map.
        tapVehicle(0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        GoogleMap map = openMap(0);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Vehicle", marker.getTitle());
        assertEquals(31.558, marker.getPosition().latitude, 1e-9);
        assertTrue(icon(marker).contains("marker_moving"));
        // The camera centres on the vehicle's own position at zoom 13.
        assertEquals(31.558, map.getCamera().target.latitude, 1e-9);
        assertEquals(13, map.getCamera().zoom, 0);

        // The info window adds the labels "Status - ", "Speed - " and "Record Time: " to the
        // values that the list row shows bare.
        View window = marker.showInfoWindow();
        assertEquals("LEA-1234", text(window, R.id.vehicle_alias));
        assertEquals("Mall Road, Lahore", text(window, R.id.vehicle_landmark));
        assertEquals("Status - Moving", text(window, R.id.vehicle_reason));
        assertEquals("Speed - 52 km/h", text(window, R.id.vehicle_speed));
        assertEquals("Record Time: 01 Dec 2026, 18:05:00", text(window, R.id.vehicle_datetime));
    }

    @Test
    public void vehicleMarkerIconsTellIgnitionOnFromOff() throws Exception {
        // Rows 1 and 2 are vehicles whose ignition states differ, so their markers use different
        // icons.
        assertTrue(icon(openMap(1).getMarkers().get(0)).contains("marker_ignition_on"));
        // Brings the list back so that the next openMap can tap row 2 and wait for a fresh map
        // fragment.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(icon(openMap(2).getMarkers().get(0)).contains("marker_ignition_off"));
    }

    @Test
    public void refreshFetchesDetailsAgainAndMovesMarkerAndCamera() throws Exception {
        GoogleMap map = openMap(0);
        // Position fields are stored as text. The next details fetch returns the new position.
        fleet.service.vehicle(101).addProperty("LAT", "31.6100");
        fleet.service.vehicle(101).addProperty("LON", "74.3000");

        main.findViewById(R.id.button_refresh).performClick();
        // An exact comparison works here because the text "31.6100" parses to the same double as
        // the literal 31.61.
        AppHarness.idleUntil(() -> map.getMarkers().get(0).getPosition().latitude == 31.61);
        // Refresh moves the existing marker; it does not add a second one.
        assertEquals(1, map.getMarkers().size());
        assertEquals(74.3, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(31.61, map.getCamera().target.latitude, 1e-9);
    }

    @Test
    public void normalAndSatelliteSwitchTheMapType() throws Exception {
        GoogleMap map = openMap(0);
        main.findViewById(R.id.satellite_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        main.findViewById(R.id.normal_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void tripsOfAChosenDayAreListedAndADayWithoutTripsClearsTheList() throws Exception {
        openMap(0);
        View overlay = main.findViewById(R.id.map_overlay);
        // The trips button toggles the overlay: the first click shows it and the second hides it.
        main.findViewById(R.id.trips).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        main.findViewById(R.id.trips).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        chooseDay(2026, 11, 1);
        AppHarness.idleUntil(() -> tripRows() != null);
        ListView list = main.findViewById(android.R.id.list);
        // Three rows: a whole-day summary first, then two trips numbered from 1.
        assertEquals(3, tripRows().getCount());
        View allDay = tripRows().getView(0, null, list);
        assertEquals("DEC", text(allDay, R.id.date_month));
        assertEquals("1", text(allDay, R.id.date_dayofmonth));
        // The day total is 27.6 km and the first trip is 15.2 km, so the second trip row must
        // carry 12.4 km.
        assertEquals("27.6 km", text(allDay, R.id.date_mileage));
        View trip = tripRows().getView(1, null, list);
        assertEquals("1", text(trip, R.id.trip_index));
        assertEquals("Dec 1, 17:00:00", text(trip, R.id.trip_start_time));
        assertEquals("Dec 1, 17:45:00", text(trip, R.id.trip_end_time));
        assertEquals("15.2 km", text(trip, R.id.trip_mileage));

        // A day without trips empties the adapter (its count drops to 0, it does not become null)
        // and toasts.
        chooseDay(2026, 11, 5);
        AppHarness.idleUntil(() -> "No Trips Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tripRows().getCount());
    }

    /** Opens the vehicle's map, lists its trips of 1 Dec 2026 and taps the first trip row. */
    private GoogleMap tapFirstTripOfTheDay(int vehicle) throws Exception {
        GoogleMap map = openMap(vehicle);
        main.findViewById(R.id.trips).performClick();
        chooseDay(2026, 11, 1);
        AppHarness.idleUntil(() -> tripRows() != null);

        ListView list = main.findViewById(android.R.id.list);
        // Row 1 is the first trip, because row 0 is the day summary.
        list.performItemClick(tripRows().getView(1, null, list), 1, 1);
        return map;
    }

    @Test
    public void tappedTripIsDrawnStepByStepWithItsPath() throws Exception {
        GoogleMap map = tapFirstTripOfTheDay(0);
        // The step markers appear over time, so the test waits for four markers: the vehicle
        // marker plus three steps.
        AppHarness.idleUntil(() -> map.getMarkers().size() == 4);
        // Drawing a trip hides the trips overlay.
        assertEquals(View.GONE, main.findViewById(R.id.map_overlay).getVisibility());

        // Index 0 is the vehicle marker, so steps start at index 1.
        List<Marker> steps = map.getMarkers().subList(1, 4);
        assertEquals("VehicleTripStep", steps.get(0).getTitle());
        // The first step uses the yellow icon, a middle step an icon named for its heading
        // (marker_90), and the last step the black icon.
        assertTrue(icon(steps.get(0)).contains("marker_yellow"));
        assertTrue(icon(steps.get(1)).contains("marker_90"));
        assertTrue(icon(steps.get(2)).contains("marker_black"));
        assertEquals("START POINT", text(steps.get(0).showInfoWindow(), R.id.vehicle_alias));
        assertEquals("STEP: 1", text(steps.get(1).showInfoWindow(), R.id.vehicle_alias));
        assertEquals("Status - Moving", text(steps.get(1).showInfoWindow(), R.id.vehicle_reason));

        // The path joins the three step points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // The camera fits the trip's bounds: southwest takes the lowest step latitude (31.5497)
        // and northeast the highest (31.6).
        assertEquals(31.5497, map.getCamera().bounds.southwest.latitude, 1e-9);
        assertEquals(31.6, map.getCamera().bounds.northeast.latitude, 1e-9);
    }

    @Test
    public void aTripWithNoRecordedStepsLeavesTheMapAsItWas() throws Exception {
        // The first trip of the row 1 vehicle has no recorded points within its span.
        GoogleMap map = tapFirstTripOfTheDay(1);
        // The hidden overlay is the only sign that the tap was handled, so the test waits for it.
        AppHarness.idleUntil(() -> main.findViewById(R.id.map_overlay).getVisibility() == View.GONE);
        assertEquals(1, map.getMarkers().size());
        // The camera stays on that vehicle's own position.
        assertEquals(31.5204, map.getCamera().target.latitude, 1e-9);
    }

    @Test
    public void myLocationButtonToastsOnlyWithGpsOff() throws Exception {
        GoogleMap map = openMap(0);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // With GPS enabled, the my-location button raises no toast at all, so the latest toast
        // stays null.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.clickMyLocationButton();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With GPS disabled, the button toasts a prompt to turn it on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        map.clickMyLocationButton();
        assertEquals("GPS is disabled, Please Enable GPS from settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheMapRefreshesHidesTheProgressDialog() throws Exception {
        openMap(0);
        main.findViewById(R.id.button_refresh).performClick();
        // Taken right after the click, this is the map refresh's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Pausing mid-refresh must dismiss the dialog once the pending work is handled.
        screen.pause();
        AppHarness.idleUntil(() -> !progress.isShowing());
    }
}
