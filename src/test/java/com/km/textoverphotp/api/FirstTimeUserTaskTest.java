/*
 * Runs the task that reports a first-time user, against a local stub server, and checks both its
 * callback and the preferences it writes. report starts the task on the thread pool, blocks on get
 * for the background result, then idles the main looper so that the callback, which must run on
 * the main thread, has been delivered before the assertions read answer.
 */
package com.km.textoverphotp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.example.stubserver.StubServer;
import com.km.textoverphotp.api.model.FirstTimeUserResponse;
import com.km.textoverphotp.utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeUserTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the callback's argument; the starting string lets a test tell a callback with null
     * apart from no callback at all.
     */
    private final Object[] answer = {"no call back"};

    @Before
    public void startServer() throws Exception {
        // Started before each test so the task's requests get canned replies.
        StubServer.start();
    }

    private void report(String url) throws Exception {
        new FirstTimeUserTask(context, response -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answer[0] = response;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get(20, TimeUnit.SECONDS);
        // Idling the main looper delivers the posted callback before the test reads answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesTheServersAnswerAndCallsBack() throws Exception {
        report("https://bond.appmaker.example/adserver/api/2/firsttimeuser");
        assertEquals("tier1", ((FirstTimeUserResponse) answer[0]).getTier());
        assertEquals("tier1", AppPrefs.getTier(context));
        assertEquals("USA", AppPrefs.getCountryCode(context));
        assertTrue(AppPrefs.isFirstTimeUserSent(context));
    }

    @Test
    public void aFailedReportCallsBackWithNullAndStoresNothing() throws Exception {
        // An unknown path makes the request fail; the callback then gets null and the tier keeps
        // its empty default.
        report("https://bond.appmaker.example/adserver/api/2/missing");
        assertNull(answer[0]);
        assertEquals("", AppPrefs.getTier(context));
        assertFalse(AppPrefs.isFirstTimeUserSent(context));
    }
}
