/*
 * Robolectric tests of MainActivity's vehicle list, run against the fleet service that the rule
 * starts for each test. Each test signs in through AppHarness and then works the screen as a user
 * would: the list and its empty view, the search box, the refresh button and the progress dialogs.
 * It checks the row views, the adapter contents and the toasts. Some tests first overwrite the
 * stored VEHICLES_LIST preference and build a fresh MainActivity, which starts from that stored
 * text instead of the service's answer. Refreshes and detail fetches finish after the click
 * returns, so the tests poll a condition with AppHarness.idleUntil instead of asserting at once.
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.com.zalroto.androidapp.AppHarness.text;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.zalroto.androidapp.Activity.MainActivity;
import pk.com.zalroto.androidapp.Home.Model.Vehicle;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

@RunWith(RobolectricTestRunner.class)
public class VehiclesListTest {
    /**
     * The Robolectric application serves as the context for the preference writes and for the
     * connectivity service and permissions that the tests change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new test instance, and so a new rule, for each test. Its service field lets a
     * test edit a vehicle record that the app's next fetch returns.
     */
    @Rule
    public final AppHarness.FleetServiceRule fleet = new AppHarness.FleetServiceRule();

    /**
     * Returns the adapter the screen currently holds. It can be null before the screen first fills
     * the list, so callers poll it rather than assume it exists.
     */
    private static ListAdapter rows(MainActivity main) {
        return ((ListView) main.findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void listShowsOneRowPerVehicle() throws Exception {
        // This account owns three vehicles, and row 0 is unit 101, as
        // refreshReplacesListAndFailedRefreshKeepsIt relies on.
        MainActivity main = AppHarness.signInToMain("ali", "ali123");

        ListView list = main.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so its text views can be read
        // without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("LEA-1234", text(row, R.id.vehicle_alias));
        assertEquals("Mall Road, Lahore", text(row, R.id.vehicle_landmark));
        assertEquals("Moving", text(row, R.id.vehicle_reason));
        assertEquals("SPEED: 52 km/h", text(row, R.id.vehicle_speed));
        assertEquals("01 Dec 2026, 18:05:00", text(row, R.id.vehicle_datetime));
    }

    @Test
    public void noVehiclesShowsEmptyViewAndUnreadableListToasts() throws Exception {
        // This account owns no units, so the screen shows the empty view in place of the list.
        MainActivity main = AppHarness.signInToMain("omar", "omar123");
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());

        // Text that is not a JSON array goes into the stored list. The activity built next reads
        // it during setup and toasts the JSON_EXCEPTION message.
        CommonMethods.setStringPreference(app, "VEHICLES", "VEHICLES_LIST", "{not a list");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Reason.JSON_EXCEPTION.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAfterAnEmptyStartShowsTheVehicles() throws Exception {
        AppHarness.signInToMain("ali", "ali123");
        // An empty stored list after sign-in makes the new activity start empty, even though the
        // service would return three vehicles.
        CommonMethods.setStringPreference(app, "VEHICLES", "VEHICLES_LIST", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());

        main.findViewById(R.id.ibMenuRefresh).performClick();
        // The refresh answer arrives later than the click, and the adapter is only set once it is
        // handled.
        AppHarness.idleUntil(() -> rows(main) != null);
        assertEquals(3, rows(main).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void searchFiltersByAliasIgnoringCaseAndHidingClearsIt() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");
        EditText searchBox = main.findViewById(R.id.search_box);

        // The search button toggles the box: the first click shows it, the second hides it.
        main.findViewById(R.id.ibMenuSearch).performClick();
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        // Matching ignores case, so "leb" keeps only the one alias that starts with "LEB".
        searchBox.setText("leb");
        assertEquals(1, rows(main).getCount());
        assertEquals("LEB-5678", ((Vehicle) rows(main).getItem(0)).getAlias());

        // Hiding the box also drops the filter, which brings all three rows back.
        main.findViewById(R.id.ibMenuSearch).performClick();
        assertEquals(View.GONE, searchBox.getVisibility());
        assertEquals(3, rows(main).getCount());
    }

    @Test
    public void refreshReplacesListAndFailedRefreshKeepsIt() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");

        // Changes the service's record for unit 101 (row 0), so only a real refetch can show the
        // new alias.
        fleet.service.vehicle(101).addProperty("Alias", "LEA-4321");
        main.findViewById(R.id.ibMenuRefresh).performClick();
        AppHarness.idleUntil(() -> "LEA-4321".equals(((Vehicle) rows(main).getItem(0)).getAlias()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app stops the refresh before it reaches the service and
        // toasts NO_NETWORK.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.ibMenuRefresh).performClick();
        AppHarness.idleUntil(() -> Reason.NO_NETWORK.getMessage().equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh leaves the adapter as the previous successful refresh left it,
        // including the changed alias.
        assertEquals(3, rows(main).getCount());
        assertEquals("LEA-4321", ((Vehicle) rows(main).getItem(0)).getAlias());
    }

    @Test
    public void leavingWhileRefreshingOrFetchingDetailsHidesTheProgressDialog() throws Exception {
        // The controller, not just the activity, is needed so that the test can pause and resume
        // the screen.
        ActivityController<MainActivity> main = AppHarness.mainScreen("ali", "ali123");

        main.get().findViewById(R.id.ibMenuRefresh).performClick();
        // Taken right after the click, this is the refresh's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        main.pause();
        AppHarness.idleUntil(() -> !progress.isShowing());

        main.resume();
        // With the permission held, the row tap starts the details fetch and its dialog instead of
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListView list = main.get().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        main.pause();
        AppHarness.idleUntil(() -> !details.isShowing());
    }
}
