/*
 * Checks how AnimView sizes itself and fits its content. Given an exact width of 300 and a height
 * of at most 500, it measures square. setContent then scales a bitmap to fit that square, keeps
 * its shape and centres it, or fills the same area with a colour when useColor is set. Each case
 * is drawn into a 300x300 bitmap, and pixels are sampled inside and outside the expected area.
 */
package com.km.animatetextutil.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimViewTest {

    /**
     * A bitmap of one colour, so any sampled point inside the drawn content shows exactly that
     * colour.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Draws the whole view into a fresh transparent bitmap, so pixels the content does not cover
     * read as 0.
     */
    private static Bitmap draw(AnimView view) {
        Bitmap out = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test public void measuresSquareAndLetterboxesCentred() {
        AnimView view = new AnimView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredHeight());
        view.layout(0, 0, 300, 300);

        // A tall bitmap first: 150 wide, centred from x 75.
        view.setContent(solid(200, 400, Color.BLUE), false, 0);
        Bitmap tall = draw(view);
        assertEquals(0, tall.getPixel(10, 150));
        assertEquals(Color.BLUE, tall.getPixel(150, 150));

        // Then a wide one: 150 high from y 75, over the whole width.
        view.setContent(solid(400, 200, Color.RED), false, 0);
        Bitmap wide = draw(view);
        assertEquals(0, wide.getPixel(150, 10));
        assertEquals(Color.RED, wide.getPixel(150, 150));
        assertEquals(Color.RED, wide.getPixel(5, 150));
        assertEquals(0, wide.getPixel(150, 290));

        // With useColor the same area is filled with the colour.
        view.setContent(solid(400, 200, Color.RED), true, Color.GREEN);
        assertEquals(Color.GREEN, draw(view).getPixel(150, 150));
    }
}
