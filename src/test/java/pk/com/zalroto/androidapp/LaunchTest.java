/*
 * Checks that the launcher intent opens the splash activity, which then starts the sign-in screen
 * and finishes itself.
 */
package pk.com.zalroto.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.com.zalroto.androidapp.Activity.SignInActivity;
import pk.com.zalroto.androidapp.Activity.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenOpensSignIn() throws Exception {
        Activity splash = AppHarness.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());

        // nextStartedActivity polls the looper, so this waits for the splash screen's handover
        // rather than checking at once.
        Intent next = AppHarness.nextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
