/*
 * Checks how EffectsView fits a bitmap to its bounds: the aspect ratio is kept, the picture is
 * centred across when the height limits it, and the rest is filled with a solid background.
 */
package com.km.textoverphotp.mixer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsViewTest {

    @Test public void drawsTheBitmapFittedAndCentred() {
        EffectsView view = new EffectsView(RuntimeEnvironment.getApplication());
        // layout gives the view its 400 x 200 size without a parent.
        view.layout(0, 0, 400, 200);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        view.setBitmap(photo);
        Bitmap out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // Too tall when fitted to the width, so 200 x 200 from x 100, over the background.
        assertEquals(100f, view.imageBounds.left, 0f);
        assertEquals(Color.RED, out.getPixel(200, 100));
        // (101, 199) shows the fitted square reaches the bottom row and starts just after x 100.
        assertEquals(Color.RED, out.getPixel(101, 199));
        // x 50 lies in the empty left strip, which shows the background colour.
        assertEquals(0xFF263238, out.getPixel(50, 100));

        // A wide one after it fills the width from the left edge.
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        view.setBitmap(wide);
        view.draw(new Canvas(out));
        // 400 x 100 at scale 1 fits the width; red at x 5 would mean the old left offset of 100
        // had been kept.
        assertEquals(Color.BLUE, out.getPixel(5, 100));
    }
}
