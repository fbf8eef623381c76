/*
 * Two independent checks: isConnected asks ConnectivityManager and does no I/O, so it is cheap
 * enough for the UI thread, while hasInternetAccess makes a real HTTP request to the content
 * server.
 */
package com.km.textoverphotp.features.webcategoryimages;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity checks: whether a network is up, and whether the content server answers through it.
 */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Blocks until the content server answers or 1.5 s pass, so it must run off the UI thread.
     * Any HTTP answer counts, whatever its status.
     */
    public static boolean hasInternetAccess() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://cdn3.appmaker.example/").openConnection();
            connection.setConnectTimeout(1500);
            connection.setReadTimeout(1500);
            // Reading the status code forces the connection and the response headers; an
            // unreachable host, a DNS failure or a timeout throws IOException instead and gives
            // false.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
