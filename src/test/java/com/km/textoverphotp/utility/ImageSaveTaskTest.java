/*
 * Runs ImageSaveTask on an Activity under Robolectric and checks what it writes. A save gives a
 * full-size JPEG in DCIM/Camera, which is passed to the media scanner and to the callback. A tier1
 * user who is not premium gets a bottom-right logo, with an unmarked copy of the same name in the
 * hidden directory. A trimmed save is cut exactly to the drawn pixels.
 */
package com.km.textoverphotp.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.km.inapppurchase.BillingHelper;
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
public class ImageSaveTaskTest {

    private Activity activity;
    private File camera;
    private File saved;

    @Before
    public void setUp() {
        DeviceStorage.useOneRoot();
        // The folder is made before any save and is the parent every saved file is expected to
        // have.
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File save(Bitmap bitmap, boolean trim) throws Exception {
        // Reset so that a save which never calls back returns null, not the file from an earlier
        // save in the same test.
        saved = null;
        new ImageSaveTask(activity, bitmap, trim, new ImageSaveTask.SaveCallback() {
            @Override
            public void onSaved(File file) {
                saved = file;
            }
        }).execute().get();
        // get() only waits for the background work; the callback runs on the main looper, so it is
        // idled before saved is read.
        ShadowLooper.idleMainLooper();
        return saved;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws Exception {
        FileInputStream in = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * The photo is pure blue (red 0, blue 255), so a pixel that passes this test can only come
     * from the logo.
     */
    private static boolean isLogo(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 80;
    }

    @Test
    public void savesAJpegInDcimAndHandsTheFileToTheCallback() throws Exception {
        File file = save(photo(), false);
        assertEquals(camera, file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(400, options.outWidth);
        // No tier is known yet, so there is no watermark.
        assertFalse(isLogo(decode(file, null).getPixel(370, 286)));
    }

    @Test
    public void watermarksOnlyForAnUnpaidTierOneUserAndKeepsACleanHiddenCopy() throws Exception {
        AppPrefs.setTier(activity, "tier1");
        File file = save(photo(), false);
        // The logo is 1/8 of the width, 5 px from the right and 8 px from the bottom.
        assertTrue(isLogo(decode(file, null).getPixel(370, 286)));
        File hidden = new File(ImageSaveTask.hiddenDirectoryPath, file.getName());
        assertFalse(isLogo(decode(hidden, null).getPixel(370, 286)));

        // Premium wins over the tier: the same tier1 user now gets no logo.
        BillingHelper.setPremium(activity, true);
        assertFalse(isLogo(decode(save(photo(), false), null).getPixel(370, 286)));
    }

    @Test
    public void trimsToTheContentIncludingItsLastColumnAndRow() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // Red fills columns 10 to 19 and rows 5 to 24, and everything else is transparent. A crop
        // that dropped its last column or row would measure 9x19 instead of 10x20.
        for (int x = 10; x <= 19; x++) for (int y = 5; y <= 24; y++) bitmap.setPixel(x, y, Color.RED);
        Bitmap trimmed = decode(save(bitmap, true), null);
        assertEquals(10, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());
    }
}
