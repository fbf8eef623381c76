/*
 * Checks the pixel maths of the photo filters on tiny bitmaps built from literal ARGB values, so
 * each expected colour can be traced by hand. The loader case sets a source bitmap and applies a
 * named filter type. The other cases call BitmapEffects or HsbFilter directly on one pixel or on a
 * uniform image. Together they cover level stretching, saturation, hue wrap, channel clamping,
 * edge handling and vignetting.
 */
package com.km.alphabetpip.filter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.km.alphabetpip.filter.FilterOptions.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphabetpipFiltersTest {

    /**
     * Builds a row-major bitmap w pixels wide whose height is colors.length / w, so the number of
     * colours must be a multiple of w.
     */
    private static Bitmap bitmap(int w, int... colors) {
        return Bitmap.createBitmap(colors, w, colors.length / w, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void loaderAdjustStretchesTheLevelsFoundToBlackAndWhite() {
        ImageFilterLoader loader = new ImageFilterLoader(RuntimeEnvironment.getApplication(), 0, 100, 100);
        loader.setSourceBitmap(bitmap(2, 0xFF406480, 0xFFC09664));
        // Across both pixels the lowest channel is 64 and the highest 192, and the expected values
        // fit a stretch of that range onto 0..255 with truncation: green 100 gives (100 - 64) *
        // 255 / 128 = 71.7, kept as 0x47, and blue 100 on the right pixel gives 0x47 too.
        Bitmap out = loader.applyFilter(FilterType.Adjust, "0");
        assertEquals(0xFF00477F, out.getPixel(0, 0));
        assertEquals(0xFFFFAB47, out.getPixel(1, 0));
        // The two effect types must give different results on the same pixel.
        assertNotEquals(loader.applyFilter(FilterType.DXeffect22, "0").getPixel(1, 0),
                loader.applyFilter(FilterType.DXeffect23, "0").getPixel(1, 0));
    }

    @Test
    public void saturateLowersHsbSaturationDownToGrey() {
        // Red has full saturation and brightness, so lowering saturation by 70 points leaves 0.3
        // and raises green and blue to 255 * 0.7 = 178.5, asserted as 0xB3 = 179; the 0x80 alpha
        // is kept, and the grey pixel, which has no saturation, stays as it was.
        Bitmap out = BitmapEffects.saturate(bitmap(2, 0x80FF0000, 0xFF808080), -70);
        assertEquals(0x80FFB3B3, out.getPixel(0, 0));
        assertEquals(0xFF808080, out.getPixel(1, 0));
    }

    @Test
    public void hueShiftsWrapAroundTheColourCircle() {
        // Both shifts wrap into the circle: red at 0 degrees moves to 330 (0xFF0080) for -30 and
        // to 30 (0xFF8000) for 390.
        assertEquals(0xFFFF0080, new HsbFilter(-30, 0, 0).filterPixel(0, 0, 0xFFFF0000));
        assertEquals(0xFFFF8000, new HsbFilter(390, 0, 0).filterPixel(0, 0, 0xFFFF0000));
    }

    @Test
    public void channelsClampAt0And255() {
        // Red 250 + 30 = 280 clamps to 255, green 10 - 30 = -20 clamps to 0, and blue 128 is
        // unchanged.
        assertEquals(0xFFFF0080, BitmapEffects.tint(bitmap(1, 0xFFFA0A80), 30, -30, 0).getPixel(0, 0));
        // Contrast 70 pushes 240 past the top and 16 below zero, so those channels end at 255 and
        // 0.
        assertEquals(0xFFFF0000, BitmapEffects.contrast(bitmap(1, 0xFFF01010), 70).getPixel(0, 0));
    }

    @Test
    public void neighbourhoodEffectsRepeatTheEdgesAndVignetteDarkensTheCorners() {
        Bitmap flat = bitmap(3, 0xFF336699, 0xFF336699, 0xFF336699, 0xFF336699, 0xFF336699, 0xFF336699);
        // A uniform image must come back identical; if the kernels read anything but the edge
        // pixels outside the bitmap, the border would change.
        assertTrue(flat.sameAs(BitmapEffects.blur(flat, 5)));
        assertTrue(flat.sameAs(BitmapEffects.sharpen(flat)));
        Bitmap grey = bitmap(3, 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080,
                0xFF808080, 0xFF808080, 0xFF808080);
        Bitmap noir = BitmapEffects.dxEffect3(grey);
        assertEquals(0xFF808080, noir.getPixel(1, 1));
        // The centre of the 3 x 3 grey keeps 0x80 while the corner drops to 0x64.
        assertEquals(0xFF646464, noir.getPixel(0, 0));
    }
}
