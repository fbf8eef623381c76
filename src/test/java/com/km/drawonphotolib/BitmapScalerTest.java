/*
 * Checks BitmapScaler.scale in FIT mode. It scales by the one factor that makes the bitmap just
 * fit the bounds, up or down, and keeps its aspect ratio.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.km.drawonphotolib.brushstyles.BitmapScaler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapScalerTest {

    @Test
    public void fitScalesUpOrDownToTheBoundsKeepingTheShape() {
        Bitmap wide = BitmapScaler.scale(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 300, 300, BitmapScaler.ScaleMode.FIT);
        assertEquals(300, wide.getWidth());
        assertEquals(150, wide.getHeight());
        // 100x400 into 300x300 is limited by the height, factor 0.75, giving 75x300; the 200x100
        // above is limited by the width, factor 1.5, giving 300x150.
        Bitmap tall = BitmapScaler.scale(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 300, 300, BitmapScaler.ScaleMode.FIT);
        assertEquals(75, tall.getWidth());
        assertEquals(300, tall.getHeight());
    }
}
