/*
 * Drives the main screen after signing in against the fleet service that the rule starts: the
 * drawer's buttons, the FROM_BUTTON extra, the three command tabs with their confirm-then-PIN
 * toggles, empty and unreadable vehicle lists, and the feedback form. Views are found by their
 * shown text with a recursive walk of the window, and taps climb to the nearest clickable
 * ancestor. Each tap and dialog press runs the main looper afterwards so fragment changes, dialogs
 * and toasts settle before assertions. User ali has three vehicles in the service's data and omar
 * has none.
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.time.Duration;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.zalroto.androidapp.Activity.MainActivity;
import pk.com.zalroto.androidapp.Administration.AdministrationMainFragment;
import pk.com.zalroto.androidapp.Home.Fragment.VehiclesListFragment;
import pk.com.zalroto.androidapp.NewsFeed.Fragment.MainNewsFragment;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the fleet service before each test and stops it after.
     */
    @Rule
    public final AppHarness.FleetServiceRule fleet = new AppHarness.FleetServiceRule();

    /**
     * Depth-first pre-order search returning the first view of the given type whose text equals
     * text, or with null text the first view of that type; null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A view that is not a TextView can only match when text is null.
        if (type.isInstance(root) && (text == null
                || (root instanceof TextView && text.contentEquals(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, so the earliest match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, which, as a touch does, clicks the nearest view that listens for clicks. */
    private static void tap(MainActivity main, String text) {
        // A text that is not on screen leaves view null, and the loop below then fails the test
        // with an exception.
        View view = find(main.getWindow().getDecorView(), TextView.class, text);
        // A label often has no listener of its own; climbing parents reaches the row or container
        // that handles the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // idleFor also advances the looper clock by one second, so work posted with a delay of up
        // to a second runs before the caller checks state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment screen(MainActivity main) {
        // The fragment now in the main frame, which the drawer buttons replace.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    private static AlertDialog latestDialog() {
        // ShadowDialog keeps the most recently shown dialog; the cast expects the app to build
        // support AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Clicks a button of the latest dialog, then idles so any dialog or toast it triggers is
        // shown before the caller looks.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerOpensAndItsButtonsReplaceTheScreenOrToast() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");
        // The drawer is found by type alone, with null text.
        MenuDrawer drawer = find(main.getWindow().getDecorView(), MenuDrawer.class, null);
        assertTrue(screen(main) instanceof VehiclesListFragment);

        tap(main, "Menu");
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
        tap(main, "Administration");
        assertTrue(screen(main) instanceof AdministrationMainFragment);
        // Picking an item must also close the drawer that Menu opened.
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        tap(main, "News feed");
        assertTrue(screen(main) instanceof MainNewsFragment);
        tap(main, "Feedback");
        assertTrue(screen(main) instanceof FeedbackFragment);
        tap(main, "Home");
        assertTrue(screen(main) instanceof VehiclesListFragment);

        // These four items only toast; resetting first makes each assertion see the toast of its
        // own tap rather than an earlier one.
        for (String later : new String[]{"Alerts", "Dashboard", "Contact us", "About us"}) {
            ShadowToast.reset();
            tap(main, later);
            assertEquals("To be done", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fromButtonExtraOpensThatScreenFirst() throws Exception {
        // Signing in first means a MainActivity built straight from an intent starts after a
        // completed sign-in.
        AppHarness.signInToMain("ali", "ali123");
        // The FROM_BUTTON value picks the first fragment shown in place of the vehicles list.
        Intent administration = new Intent(app, MainActivity.class).putExtra("FROM_BUTTON", "administration_button");
        assertTrue(screen(Robolectric.buildActivity(MainActivity.class, administration).setup().get())
                instanceof AdministrationMainFragment);
        Intent feedback = new Intent(app, MainActivity.class).putExtra("FROM_BUTTON", "feed_back_button");
        assertTrue(screen(Robolectric.buildActivity(MainActivity.class, feedback).setup().get())
                instanceof FeedbackFragment);
    }

    @Test
    public void commandsTabsConfirmThenAskForPinAndNoOrCancelPutTheToggleBack() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");
        tap(main, "Menu");
        tap(main, "Administration");
        // Speed limit and Settings only toast; the reset between them keeps the second check from
        // passing on the first toast.
        tap(main, "Speed limit");
        assertEquals("To be done", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(main, "Settings");
        assertEquals("To be done", ShadowToast.getTextOfLatestToast());
        tap(main, "Commands");

        // Tab order is Mobility, Arm, Exit, matching the three list views used below.
        TabLayout tabs = main.findViewById(R.id.tabsMain);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mobility", tabs.getTabAt(0).getText());
        assertEquals("Arm", tabs.getTabAt(1).getText());
        assertEquals("Exit", tabs.getTabAt(2).getText());

        ListView mobility = main.findViewById(R.id.mobilityVehiclesListview);
        // Three rows, one per vehicle stored for ali at sign-in.
        assertEquals(3, mobility.getAdapter().getCount());
        // Row 0 is built straight from the adapter, so its toggle can be clicked without the list
        // laying it out; it belongs to LEA-1234.
        ToggleButton toggle = mobility.getAdapter().getView(0, null, mobility).findViewById(R.id.toggleButton);
        assertEquals(View.VISIBLE, toggle.getVisibility());

        // A click asks for confirmation; Yes opens a second dialog with a PIN field, and Yes there
        // toasts the PIN and switches the toggle on with the on drawable.
        toggle.performClick();
        assertEquals("Are you sure you want to immobilize your vehicle with Reg # LEA-1234",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) latestDialog().findViewById(R.id.edittext)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Entered Pin: 4321", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_on_1, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertTrue(toggle.isChecked());

        // Switching back off: No at the question, or Yes then No at the PIN, each leaves the
        // toggle on; only Yes at both turns it off with the off drawable.
        toggle.performClick();
        assertEquals("Are you sure you want to mobilize your vehicle with Reg # LEA-1234",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.btn_off_1, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertFalse(toggle.isChecked());

        // Row 1 is LEB-5678 in each tab, and the question wording differs per tab: immobilize,
        // Disarm, Exit off.
        assertNoPutsBack(mobility, "Are you sure you want to immobilize your vehicle with Reg # LEB-5678");
        assertNoPutsBack(main.findViewById(R.id.armVehiclesListview),
                "Are you sure you want to Disarm your vehicle with Reg # LEB-5678");
        assertNoPutsBack(main.findViewById(R.id.exitVehiclesListview),
                "Are you sure you want to Exit off for your vehicle with Reg # LEB-5678");
        // Runs last, after each list's earlier confirmations, so row 0's stored state may already
        // be on or off.
        for (int list : new int[]{R.id.mobilityVehiclesListview, R.id.armVehiclesListview, R.id.exitVehiclesListview}) {
            assertRecycledRowShowsItsOwnVehicle(main.findViewById(list));
        }
    }

    /** Back leaves the question open; only No answers it, and puts the toggle back. */
    private static void assertNoPutsBack(ListView list, String question) {
        // A fresh view for row 1, whose toggle is unchecked before the click, as the final
        // assertion expects it to be again.
        ToggleButton toggle = list.getAdapter().getView(1, null, list).findViewById(R.id.toggleButton);
        toggle.performClick();
        assertEquals(question, ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Back must not dismiss the question, so the same dialog is still the latest and showing
        // when No is pressed.
        latestDialog().onBackPressed();
        assertTrue(latestDialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());
    }

    /** Confirms the first row's toggle, then binds its view to the second vehicle and back, as a scrolled list does. */
    private static void assertRecycledRowShowsItsOwnVehicle(ListView list) {
        // A new view for row 0 takes its state from the adapter, so confirmed is the state a click
        // plus two Yes presses should reach, whatever it was before.
        View row = list.getAdapter().getView(0, null, list);
        ToggleButton toggle = row.findViewById(R.id.toggleButton);
        boolean confirmed = !toggle.isChecked();
        toggle.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        // Passing row as convertView rebinds the same view to vehicle 1, which was left off, so
        // the toggle and drawable must be reset rather than kept from vehicle 0.
        list.getAdapter().getView(1, row, list);
        assertFalse(toggle.isChecked());
        assertEquals(R.drawable.btn_off_1, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // Binding back to row 0 must restore the state its confirmation stored for that vehicle.
        list.getAdapter().getView(0, row, list);
        assertEquals(confirmed, toggle.isChecked());
        assertEquals(confirmed ? R.drawable.btn_on_1 : R.drawable.btn_off_1,
                shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void commandsOpenedAgainShowTheirListsAgain() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");
        // Two visits check that reopening Commands builds the tabs with their lists filled again
        // rather than empty.
        for (int visit = 0; visit < 2; visit++) {
            tap(main, "Menu");
            tap(main, "Administration");
            tap(main, "Commands");
            ListView mobility = main.findViewById(R.id.mobilityVehiclesListview);
            assertEquals(3, mobility.getAdapter().getCount());
        }
    }

    @Test
    public void commandsWithNoVehiclesOrAnUnreadableListToast() throws Exception {
        // omar has no vehicles, so opening Commands only toasts.
        MainActivity main = AppHarness.signInToMain("omar", "omar123");
        tap(main, "Menu");
        tap(main, "Administration");
        tap(main, "Commands");
        assertEquals("No Vehicles Found", ShadowToast.getTextOfLatestToast());

        // Overwrites the stored list with text that is not a JSON array, so opening Commands in a
        // new MainActivity must show the JSON_EXCEPTION message.
        CommonMethods.setStringPreference(app, "VEHICLES", "VEHICLES_LIST", "{not a list");
        Intent administration = new Intent(app, MainActivity.class).putExtra("FROM_BUTTON", "administration_button");
        MainActivity again = Robolectric.buildActivity(MainActivity.class, administration).setup().get();
        // The FROM_BUTTON extra already shows Administration, so no drawer tap is needed.
        tap(again, "Commands");
        assertEquals(Reason.JSON_EXCEPTION.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFormRecordsTheChosenType() throws Exception {
        MainActivity main = AppHarness.signInToMain("ali", "ali123");
        tap(main, "Menu");
        tap(main, "Feedback");
        Fragment feedback = screen(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.title_feedback).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.description_feedback).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.send_feedback).getVisibility());
        Spinner types = main.findViewById(R.id.spinner_feedback);
        // The spinner reports choices to the fragment's nested listener class, which records the
        // chosen type.
        assertTrue(types.getOnItemSelectedListener() instanceof FeedbackFragment.CustomOnItemSelectedListener);

        // Position 1 is expected to be Complaint; idle runs any selection callback still queued on
        // the main looper.
        types.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // selected_type is private, so reflection reads it from the fragment instance on screen.
        Field selected = FeedbackFragment.class.getDeclaredField("selected_type");
        selected.setAccessible(true);
        assertEquals("Complaint", selected.get(feedback));
    }
}
