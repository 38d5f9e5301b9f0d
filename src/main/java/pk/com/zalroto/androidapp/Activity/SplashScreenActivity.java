/*
 * Shows the splash layout for about 1.5 seconds on a background thread, then opens SignInActivity
 * and finishes so that Back does not return here. It first hands the application context to
 * CommonObjects.
 */
package pk.com.zalroto.androidapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonObjects;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonObjects.setContext(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);
        Thread splashTimer = new Thread() {
            @Override
            public void run() {
                try {
                    int sleepTime  = 0;
                    // Makes one pass: 0 < 1500, one 1500 ms sleep, then 1500 ends the loop.
                    while(sleepTime < 1500){
                        sleep(1500);
                        sleepTime = sleepTime + 1500;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so that an interrupted sleep still moves on to sign-in.
                    Intent intent = new Intent(SplashScreenActivity.this, SignInActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        splashTimer.start();
    }
}
