/*
 * Checks BitmapLoader's two entry points on a 400 x 200 picture written to the cache dir.
 * loadBitmap is tried with and without fitting into a box, taking the picture either as a Uri or
 * as a path. loadScaledBitmap is shown turning a JPEG by its EXIF orientation and downsampling it.
 * A shared helper confirms that no stream stays open on the file.
 */
package com.km.animatetextutil.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.km.textoverphotp.util.TtfNameReaderTest.assertClosed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void fitsThePictureInsideTheBoxOnlyWhenAskedAndReadsAPathGivenAsUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Sampling alone leaves it wider than the 100 x 100 box.
        Bitmap sampled = BitmapLoader.loadBitmap(app, 100, 100, false, Uri.parse(file.getPath()), null);
        assertTrue(sampled.getWidth() > 100);

        // Fitting 400 x 200 into 100 x 100 keeps the 2:1 shape; the width is the limit, giving 100
        // x 50.
        Bitmap fitted = BitmapLoader.loadBitmap(app, 100, 100, true, null, file.getPath());
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        // and it left no stream open on the file
        assertClosed(file);
    }

    @Test
    public void turnsAPhotoByItsExifOrientationAndDownsamplesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation 90 is written into the saved file, so the pixels stay 400 x 200 and only the
        // tag asks for the turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // A 1000 x 1000 box is larger than the picture, so it is only turned: 400 x 200 becomes
        // 200 x 400.
        Bitmap turned = BitmapLoader.loadScaledBitmap(app, file.getPath(), 1000, 1000);
        assertEquals(200, turned.getWidth());
        assertEquals(400, turned.getHeight());

        Bitmap small = BitmapLoader.loadScaledBitmap(app, file.getPath(), 100, 100);
        assertTrue(small.getHeight() <= 200);
        // With a 100 x 100 box the picture shrinks to 200 high or less but stays turned, its
        // height twice its width within 0.05.
        assertEquals(2.0, small.getHeight() / (double) small.getWidth(), 0.05);
    }
}
