package com.example.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void servesFilesSearchesAndZipsThroughTheCodesHosts() throws Exception {
        String index = "https://cdn3.appmaker.example/PictureQuotes/Emoji/index.json";
        assertEquals(3, new JSONObject(fetch(index)).getJSONArray("images").length());

        JSONArray found = new JSONObject(fetch(index + "?q=LOVE")).getJSONArray("images");
        assertEquals(1, found.length());
        assertEquals("love.png", found.getJSONObject(0).getString("image"));

        try (ZipInputStream zip = new ZipInputStream(new URL("https://cdn.example/PictureQuotes/Emoji.zip").openStream())) {
            assertEquals("Emoji/", zip.getNextEntry().getName());
            assertTrue(zip.getNextEntry().getName().startsWith("Emoji/"));
        }
    }
}
