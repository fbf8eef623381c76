/*
 * Checks the network helpers against the stub server: connectivity and reachability hold, a GET of
 * an existing index returns its JSON body, and a missing one returns null. The second test removes
 * the active network through the Robolectric shadow of ConnectivityManager.
 */
package com.km.textoverphotp.features.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.stubserver.StubServer;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image lists' fetch: a network check, a reachability check, then a GET of the index. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void fetchesAnIndexWhenOnlineAndNothingForAMissingOne() throws Exception {
        assertTrue(NetworkChecker.isConnected(context) && NetworkChecker.hasInternetAccess());
        // The body comes back as text; the check looks for the base URL the index gives its
        // pictures.
        String json = new ServiceHandler().makeServiceCall("https://cdn3.appmaker.example/PictureQuotes/Emoji/index.json", 1);
        assertTrue(json.contains("\"base\": \"https://cdn3.appmaker.example/PictureQuotes/Emoji/\""));
        // A path the stub server does not serve yields null rather than an exception.
        assertNull(new ServiceHandler().makeServiceCall("https://cdn3.appmaker.example/PictureQuotes/none.json", 1));
    }

    @Test
    public void noActiveNetworkMeansNotConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, isConnected must report false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkChecker.isConnected(context));
    }
}
