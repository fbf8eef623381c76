/*
 * Checks SaveImageTask from start to finish on a bitmap with real pixels. The frame must be
 * written directly into DCIM/Camera and its path passed to the media scanner. The callback must
 * receive that file. The saved image must be cut down to the box around the frame's drawn pixels.
 */
package com.km.animatetextutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.km.textoverphotp.DeviceStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTaskTest {

    private File saved;

    @Before
    public void setUp() {
        DeviceStorage.useOneRoot();
    }

    @Test
    public void savesTheFrameTrimmedToItsContentAndHandsTheFileToTheCallback() throws Exception {
        // The Camera folder is created first, because the assertion expects the file to land
        // directly in it.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap frame = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // Paints a red block over x 10..19 and y 5..24 on a transparent 50x40 frame, so the
        // trimmed image must be 10x20 with a red bottom-right pixel at (9, 19).
        for (int x = 10; x <= 19; x++) for (int y = 5; y <= 24; y++) frame.setPixel(x, y, Color.RED);

        new SaveImageTask(activity, frame, true, new SaveImageTask.SaveCallback() {
            @Override
            public void onSaved(File file) {
                saved = file;
            }
        }).execute().get();
        // get() only waits for the background work; idling the main looper delivers the onSaved
        // callback that sets saved.
        ShadowLooper.idleMainLooper();

        assertEquals(camera, saved.getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        FileInputStream in = new FileInputStream(saved);
        Bitmap trimmed = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(10, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(9, 19));
    }
}
