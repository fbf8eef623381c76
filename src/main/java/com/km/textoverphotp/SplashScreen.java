/*
 * Shows a splash screen and then moves on to MainActivity. When AppPrefs reports a launch count of
 * zero or the first-time flag, it sends the first-time-user request if the network is up and also
 * starts a 5000 ms timer. Whichever of these finishes first clears the flag and opens
 * MainActivity, with navigated making sure this happens once. Any other launch opens MainActivity
 * at once.
 */
package com.km.textoverphotp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.km.textoverphotp.api.FirstTimeUserTask;
import com.km.textoverphotp.api.model.FirstTimeUserResponse;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;
import com.km.textoverphotp.utility.AppPrefs;

public class SplashScreen extends AppCompatActivity {
    /**
     * Set by whichever of the timer or the request callback runs first, so MainActivity starts
     * only once, or when the screen is destroyed, so neither starts it after the user has left.
     */
    private boolean navigated = false;
    /**
     * This is the upper bound on waiting for the first-time request; when offline, only this timer
     * moves on, after the full delay.
     */
    private final int splashDelayMs = 5000;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (AppPrefs.getLaunchCount(this) == 0 || AppPrefs.isFirstTimeUser(this)) {
            checkFirstTimeUser();
            // Go on to the main screen even if the request does not answer in time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!navigated) {
                        navigated = true;
                        // Clearing the flag means the next launch skips the request unless the
                        // launch count is still zero.
                        AppPrefs.setFirstTimeUser(SplashScreen.this, false);
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        SplashScreen.this.startActivity(intent);

                        SplashScreen.this.finish();
                    }
                }
            }, splashDelayMs);
        } else {
            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
            SplashScreen.this.startActivity(intent);

            SplashScreen.this.finish();
        }
    }

    private void checkFirstTimeUser() {
        if (NetworkChecker.isConnected(this)) {
            if(NetworkChecker.isConnected(this)) {
                final String url = "https://bond.appmaker.example/adserver/api/2/firsttimeuser";
                // onResult ends the wait early and takes the same steps as the timer.
                FirstTimeUserTask firstTimeUserTask = new FirstTimeUserTask(this,
                        new FirstTimeUserTask.FirstTimeUserCallback() {
                            @Override
                            public void onResult(FirstTimeUserResponse response) {

                                if (!navigated) {
                                    navigated = true;
                                    AppPrefs.setFirstTimeUser(SplashScreen.this, false);
                                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                    SplashScreen.this.startActivity(intent);

                                    SplashScreen.this.finish();
                                }
                            }
                        });
                firstTimeUserTask.executeOnExecutor(AsyncTask.
                        THREAD_POOL_EXECUTOR, url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        navigated = true;
        super.onDestroy();
    }
}
