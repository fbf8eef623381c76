/*
 * Tests the meme generator screen with a real photo on device storage. setUp writes a 300 x 400
 * blue JPEG into DCIM/Camera; open passes its path through the picker and generatorIntent just as
 * MainActivity would, and openWithPhoto also waits until the editor's centre pixel is no longer 0.
 * whitePixels counts near-white pixels in a band of rows, which lets the tests find where caption
 * text is drawn on the blue photo.
 */
package com.km.textoverphotp.memegenerator;

import static com.km.textoverphotp.memecreator.MemeCreatorActivityTest.generatorIntent;
import static com.km.textoverphotp.memecreator.MemeCreatorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.km.alphabetpip.ShareActivity;
import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;
import com.km.textoverphotp.memecreator.MemeCreatorActivity;
import com.km.textoverphotp.memecreator.StickerViewMeme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeGeneratorScreenTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        DeviceStorage.useOneRoot();
        // The folder must exist before FileOutputStream can create the file in it.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // A blue photo, taller than wide
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.jpg");
        // 300 x 400 is taller than wide, so fitted to the view it fills the height and three
        // quarters of the width.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        // The bare blue photo must show no near-white pixels, which the first assertion of the
        // caption test checks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Opens the generator as MainActivity does with the picker's result for the photo. */
    private MemeGeneratorScreen open() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MemeCreatorActivity.class).putExtra("imageUrl", photo.getPath());
        Intent result = shadowOf(Robolectric.buildActivity(MemeCreatorActivity.class, pick).setup().get()).getResultIntent();
        return Robolectric.buildActivity(MemeGeneratorScreen.class, generatorIntent(result)).setup().get();
    }

    private MemeGeneratorScreen openWithPhoto() throws Exception {
        MemeGeneratorScreen screen = open();
        final StickerViewMeme meme = screen.findViewById(R.id.meme_editor);
        // 0 is fully transparent, so a nonzero centre means the photo has been drawn.
        waitFor(() -> meme.getFinalBitmap().getPixel(meme.getWidth() / 2, meme.getHeight() / 2) != 0);
        return screen;
    }

    /**
     * Counts pixels whose three channels all exceed 200, over rows top to bottom - 1 and the full
     * width; an empty range gives 0.
     */
    private static int whitePixels(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) count++;
            }
        }
        return count;
    }

    @Test
    public void typedCaptionsShowOnThePhotoAndSaveTrimmedForSharing() throws Exception {
        MemeGeneratorScreen screen = openWithPhoto();
        StickerViewMeme meme = screen.findViewById(R.id.meme_editor);
        // A quarter of the view's height is the band where each caption is expected; for example,
        // an 800-high view gives bands of 200 rows at top and bottom.
        int bandHeight = meme.getHeight() / 4;
        assertEquals(0, whitePixels(meme.getFinalBitmap(), 0, meme.getHeight()));

        ((EditText) screen.findViewById(R.id.edittext_top_text)).setText("top");
        Bitmap captioned = meme.getFinalBitmap();
        assertTrue(whitePixels(captioned, 0, bandHeight) > 50);
        // The top caption must stay inside the top band.
        assertEquals(0, whitePixels(captioned, bandHeight, meme.getHeight()));
        // A caption far wider than the photo is made smaller to fit its width.
        ((EditText) screen.findViewById(R.id.edittext_bottom_text)).setText("a bottom caption much wider than the photo");
        assertTrue(whitePixels(meme.getFinalBitmap(), meme.getHeight() - bandHeight, meme.getHeight()) > 50);

        // Saving runs in the background, so the wait lasts until the share screen has been
        // started.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path reaches the share screen as savedImagePath.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // Trimmed to the photo as the view shows it: as tall as the view, three quarters as wide.
        assertEquals(meme.getHeight(), saved.getHeight());
        // A tolerance of 1 pixel absorbs rounding; for example, an 800-high view gives a saved
        // width of 600.
        assertEquals(meme.getHeight() * 3 / 4, saved.getWidth(), 1);
    }

    @Test
    public void aLayoutPassAfterLoadingDoesNotLoadThePhotoAgain() throws Exception {
        MemeGeneratorScreen screen = openWithPhoto();
        // The keyboard opening lays the screen out again; the photo has gone meanwhile.
        photo.delete();
        screen.findViewById(R.id.meme_editor).requestLayout();
        // Idle, wait half a second for any background load, then idle again to deliver its result.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() throws Exception {
        photo.delete();
        MemeGeneratorScreen screen = open();
        // The missing photo fails to load in the background; the screen finishes once that failure
        // reaches the main thread.
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
