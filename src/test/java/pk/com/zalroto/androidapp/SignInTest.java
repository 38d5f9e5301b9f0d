/*
 * Covers the sign-in screen against the fleet service that the rule starts: a successful sign-in
 * storing the auth key and vehicle list, toasts for an empty field, refused credentials, an
 * unreachable service and no network, the progress dialog on pause, the phone state permission
 * request, and the stay-signed-in box. Outcomes are read from toasts, started intents and the USER
 * and VEHICLES preference files. Background work is awaited with idleUntil, which polls the main
 * looper for up to about five seconds (100 rounds of 50 ms).
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.zalroto.androidapp.Activity.MainActivity;
import pk.com.zalroto.androidapp.Activity.SignInActivity;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the fleet service before each test and stops it after.
     */
    @Rule
    public final AppHarness.FleetServiceRule fleet = new AppHarness.FleetServiceRule();

    @Test
    public void signInStoresKeyAndVehiclesAndOpensMainScreen() throws Exception {
        // tapSignIn grants READ_PHONE_STATE first, so the click goes straight to signing in rather
        // than asking for the permission.
        AppHarness.tapSignIn(AppHarness.openSignIn(), "ali", "ali123");

        assertEquals(MainActivity.class.getName(),
                AppHarness.nextStartedActivity().getComponent().getClassName());
        // Only that a key was stored is checked, not its content.
        assertFalse(CommonMethods.getStringPreference(app, "USER", "USER_AUTH_KEY", "").isEmpty());
        // The vehicle list is stored as JSON array text; ali's three vehicles come back with
        // LEA-1234 first.
        JSONArray vehicles = new JSONArray(CommonMethods.getStringPreference(app, "VEHICLES", "VEHICLES_LIST", ""));
        assertEquals(3, vehicles.length());
        assertEquals("LEA-1234", vehicles.getJSONObject(0).getString("Alias"));
    }

    @Test
    public void emptyFieldRefusedLoginUnreachableServiceAndNoNetworkEachToastAndStay() throws Exception {
        SignInActivity signIn = AppHarness.openSignIn();

        // The empty password is refused before any request, so the toast is checked at once, with
        // no waiting.
        AppHarness.tapSignIn(signIn, "ali", "");
        assertEquals("The username or password you entered is incorrect.", ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the service and the answer arrives in the background, so the
        // test waits for Reason.ERROR's message.
        AppHarness.tapSignIn(signIn, "ali", "wrong");
        AppHarness.idleUntil(() -> Reason.ERROR.getMessage().equals(ShadowToast.getTextOfLatestToast()));

        // Port 1 points the HTTPS proxy at a port with nothing listening, so connecting fails and
        // IO_EXCEPTION's message is expected.
        System.setProperty("https.proxyPort", "1");
        AppHarness.tapSignIn(signIn, "ali", "ali123");
        AppHarness.idleUntil(() -> Reason.IO_EXCEPTION.getMessage().equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the expected toast is NO_NETWORK's.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHarness.tapSignIn(signIn, "ali", "ali123");
        AppHarness.idleUntil(() -> Reason.NO_NETWORK.getMessage().equals(ShadowToast.getTextOfLatestToast()));

        // None of the four failures started another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingWhileSigningInHidesTheProgressDialog() throws Exception {
        AppHarness.launch();
        ActivityController<SignInActivity> signIn =
                Robolectric.buildActivity(SignInActivity.class, AppHarness.nextStartedActivity()).setup();
        AppHarness.tapSignIn(signIn.get(), "ali", "ali123");
        // The progress dialog is showing as soon as the click returns, before any response.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Pausing mid-request must dismiss the dialog; idleUntil gives the dismissal time to
        // arrive through the main looper.
        signIn.pause();
        AppHarness.idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void phoneStatePermissionIsAskedForThenDeniedOrGranted() throws Exception {
        // Unlike tapSignIn, the form is filled and clicked without granting READ_PHONE_STATE, so
        // the app has to ask for it.
        SignInActivity signIn = AppHarness.openSignIn();
        ((EditText) signIn.findViewById(R.id.username)).setText("ali");
        ((EditText) signIn.findViewById(R.id.password)).setText("ali123");
        signIn.findViewById(R.id.button_signin).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(signIn).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The request shows up as a started ACTION_REQUEST_PERMISSIONS activity; reading it
        // consumes it, so the later null check sees only what the denial starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // A denial must toast and start nothing.
        signIn.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission was denied!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The permission is granted in the shadow as well, so any check the app makes after the
        // callback passes and sign-in reaches the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signIn.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("Permission was granted!"));
        assertEquals(MainActivity.class.getName(),
                AppHarness.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staySignedInFillsTheNextStartAndUntickingForgets() throws Exception {
        SignInActivity first = AppHarness.openSignIn();
        // Ticking the box before signing in should keep the credentials for the next start.
        first.findViewById(R.id.checkbox_staysigned).performClick();
        AppHarness.tapSignIn(first, "ali", "ali123");
        AppHarness.nextStartedActivity();

        // A second sign-in activity, built without the splash screen, must show the remembered
        // username and password with the box ticked.
        SignInActivity second = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("ali", ((EditText) second.findViewById(R.id.username)).getText().toString());
        assertEquals("ali123", ((EditText) second.findViewById(R.id.password)).getText().toString());
        CheckBox box = second.findViewById(R.id.checkbox_staysigned);
        assertTrue(box.isChecked());
        // The password is kept in preferences, so the manifest must turn FLAG_ALLOW_BACKUP off.
        assertEquals("the remembered password is kept out of backups",
                0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

        // Unticking alone, with no new sign-in, must clear the saved credentials so the third
        // start shows an empty form.
        box.performClick();
        SignInActivity third = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.checkbox_staysigned)).isChecked());
    }
}
