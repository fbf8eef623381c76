/*
 * Sends one JSON object as a request body and reads the whole answer as a UTF-8 string, opening
 * and closing its own connection for each call. The call blocks, so FirstTimeUserTask makes it
 * from doInBackground.
 */
package com.km.textoverphotp.api;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts JSON to the app's servers: the first-time-user report and the purchase reports.
 */
public class ApiClient {
    /** The answer's body; an IOException when the server can't be reached or answers an error. */
    public static String postJson(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // setDoOutput(true) makes HttpURLConnection send a POST that carries the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            // The \A delimiter matches only at the start of the input, so one next() returns the
            // whole body; an empty body has no token and gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Runs on success and on failure alike, so no connection is left open.
            connection.disconnect();
        }
    }
}
