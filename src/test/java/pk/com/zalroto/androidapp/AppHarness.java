package pk.com.zalroto.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fleetservice.FleetService;
import pk.com.zalroto.androidapp.Activity.MainActivity;
import pk.com.zalroto.androidapp.Activity.SignInActivity;

/** Starts the app the way its launcher does, and waits for its background work. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Starts the activity that the manifest names for the launcher intent. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        return Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
    }

    /** Runs the main looper, with pauses for background threads, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The next activity the app starts, waiting for it. */
    public static Intent nextStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the fleet service stand-in around each test. */
    public static class FleetServiceRule extends ExternalResource {
        public FleetService service;

        @Override
        protected void before() throws Exception {
            service = startFleetService();
        }

        @Override
        protected void after() {
            service.stop();
        }
    }

    /**
     * Starts the fleet service stand-in and points the app's HTTPS at it through the proxy setting,
     * trusting the stand-in's certificate as a device trusts an installed one.
     */
    public static FleetService startFleetService() throws Exception {
        FleetService service = new FleetService();
        int port = service.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(FleetService.keyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return service;
    }

    /** Launches the app and opens the sign-in screen that the splash screen starts. */
    public static SignInActivity openSignIn() throws Exception {
        launch();
        return Robolectric.buildActivity(SignInActivity.class, nextStartedActivity()).setup().get();
    }

    /** Fills in the form and taps sign in, with the phone state permission held. */
    public static void tapSignIn(SignInActivity signIn, String username, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) signIn.findViewById(R.id.username)).setText(username);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.button_signin).performClick();
    }

    /** Signs in as a user of the stand-in's data and opens the main screen it leads to. */
    public static MainActivity signInToMain(String username, String password) throws Exception {
        return mainScreen(username, password).get();
    }

    /** As signInToMain, with the main screen's controller, to pause it. */
    public static ActivityController<MainActivity> mainScreen(String username, String password) throws Exception {
        tapSignIn(openSignIn(), username, password);
        return Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
