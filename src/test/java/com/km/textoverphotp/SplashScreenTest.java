/*
 * Checks how the splash screen hands over to MainActivity. It does so after a server answer on
 * first launch, after a five-second timer when no answer comes, and at once on later launches.
 * When the user leaves first, it does not hand over at all. Activity checking is on, so a start
 * whose target cannot be resolved throws instead of passing silently. The first-time flag is
 * cleared by a completed first-launch hand-over and kept when the user leaves early.
 */
package com.km.textoverphotp;

import static com.km.gallerywithstickerlibrary.gallery.GalleryTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.example.stubserver.StubServer;
import com.km.textoverphotp.utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when the
        // intent matches no declared activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void aFirstLaunchGoesHomeWhenTheServerAnswers() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // peek leaves the start in the queue, so the next line can take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(false, AppPrefs.isFirstTimeUser(app));
    }

    @Test
    public void withNoAnswerTheTimerGoesHomeAfterFiveSeconds() {
        // There is no active network, so no answer arrives and only the timer can move the screen
        // on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The timer starts in onCreate; building the screen may move the clock on, so it is
        // measured from the start.
        long start = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idles to 1 ms before the five-second mark. For example, if setup moved the clock 200 ms,
        // this idles 4799 ms, and nothing may have started yet.
        ShadowLooper.idleMainLooper(start + 4999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The last millisecond fires the timer.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeFiveSecondsOpensNothingAndKeepsTheFirstLaunchCheck() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        controller.get().onBackPressed();
        // Backing out and destroying the screen must stop the hand-over. Five seconds later
        // nothing has started, and the first-time flag is still set.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        assertTrue(AppPrefs.isFirstTimeUser(app));
    }

    @Test
    public void aLaterLaunchGoesHomeAtOnce() {
        // A count of 1 and a cleared first-time flag mark a later launch. MainActivity is then
        // started during setup, without any looper idling.
        AppPrefs.setLaunchCount(app, 1);
        AppPrefs.setFirstTimeUser(app, false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
