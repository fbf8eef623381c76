/*
 * Runs the effects screen on a solid orange 20 x 20 PNG and checks the colour each of its five
 * effects gives the centre pixel, then that Done saves the effect shown last to the save path and
 * returns RESULT_OK. A second test starts it without an input path and expects it to cancel and
 * finish. assertNear compares each channel within 4, which absorbs rounding and JPEG loss.
 */
package com.km.textoverphotp.mixer;

import static com.km.textoverphotp.memecreator.MemeCreatorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.km.textoverphotp.DeviceStorage;
import com.km.textoverphotp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    private static void assertNear(int red, int green, int blue, int pixel) {
        assertEquals(red, Color.red(pixel), 4);
        assertEquals(green, Color.green(pixel), 4);
        assertEquals(blue, Color.blue(pixel), 4);
    }

    @Test
    public void eachEffectChangesTheOriginalPhotoAndDoneSavesTheOneShown() throws Exception {
        DeviceStorage.useOneRoot();
        // PNG keeps the source colour exact, (200, 100, 50), so each expected value follows from
        // it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "orange.png");
        Bitmap orange = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        orange.eraseColor(Color.rgb(200, 100, 50));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            orange.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the free collage opens it for a photo
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("inputpath", photo.getPath()).putExtra("savepath", AppPaths.SAVE_PREFIX + "1.jpeg");
        EffectsActivity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        EffectsView shown = screen.findViewById(R.id.sticker);
        LinearLayout effects = screen.findViewById(R.id.containerCategory);
        // Each child of the row is one effect, five in all.
        assertEquals(5, effects.getChildCount());

        // Expected centre colours in row order, each from the original orange; -1 marks the one
        // checked as grey instead. The first is sepia: red 0.393 × 200 + 0.769 × 100 + 0.189 × 50
        // ≈ 165, green ≈ 147, blue ≈ 114.
        int[][] expected = {{165, 147, 114}, {-1}, {200, 100, 130}, {200, 180, 50}, {255, 100, 50}};
        for (int i = 0; i < expected.length; i++) {
            effects.getChildAt(i).performClick();
            // Each effect is computed behind a progress dialog; the pixel is read only after it
            // closes.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            int pixel = shown.getBitmap().getPixel(10, 10);
            if (expected[i][0] < 0) {
                // Black and white
                assertEquals(Color.red(pixel), Color.green(pixel));
                assertEquals(Color.green(pixel), Color.blue(pixel));
            } else {
                assertNear(expected[i][0], expected[i][1], expected[i][2], pixel);
            }
        }

        screen.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved JPEG holds the last effect clicked, the fifth, not the original.
        assertNear(255, 100, 50, BitmapFactory.decodeFile(AppPaths.SAVE_PREFIX + "1.jpeg").getPixel(10, 10));
    }

    @Test
    public void withoutAnInputPathTheCallerGetsCanceled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra("savepath", AppPaths.SAVE_PREFIX + "1.jpeg");
        EffectsActivity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        // Without an input path the screen cancels during setup, before any effect is shown.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
