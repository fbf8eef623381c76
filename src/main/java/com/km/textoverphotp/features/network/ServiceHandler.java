/*
 * Opens one connection per call, reads the whole body into memory and decodes it as UTF-8;
 * connection failures reach the caller as IOException.
 */
package com.km.textoverphotp.features.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of a URL as text.
 */
public class ServiceHandler {

    /**
     * Method 1 is a GET, anything else a POST without a body. Returns the body of a 200 answer,
     * else null.
     */
    public String makeServiceCall(String url, int method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method == 1 ? "GET" : "POST");
        try {
            // getResponseCode sends the request, so a status other than 200 ends the call before
            // any body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
