/*
 * Tests the photo filters on tiny pixel arrays so each output colour can be traced by hand:
 * LevelsFilter, AdjustHsbFilter, Histogram, and FilterImageLoader, which applies a FilterType to
 * its source bitmap.
 */
package com.km.fotogrids.filter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.km.fotogrids.filter.Filters.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotogridsFiltersTest {

    @Test
    public void levelsMapInputBlackAndWhiteAndClamp() {
        LevelsFilter levels = new LevelsFilter();
        levels.setInputBlack(0.2f);
        levels.setInputWhite(0.8f);
        // Black at 0.2 and white at 0.8 map grey 0x33 (0.2) to 0 and 0xCC (0.8) to 0xFF; 0x0A
        // below the black point clamps to 0 and 0xFA above white clamps to 0xFF, while alpha 0x80
        // is kept.
        int[] out = levels.filterRegion(4, 1, new int[]{0x80333333, 0xFFCCCCCC, 0xFF0A0A0A, 0xFFFAFAFA}, null);
        assertArrayEquals(new int[]{0x80000000, 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF}, out);
    }

    @Test
    public void hsbShiftsSaturationAndBrightnessWithinRange() {
        AdjustHsbFilter hsb = new AdjustHsbFilter();
        // A saturation shift of -2 turns any colour grey and a brightness shift of -0.5 halves it,
        // so full red becomes 0x808080; black stays black and alpha is unchanged.
        hsb.setSaturation(-2f);
        hsb.setBrightness(-0.5f);
        int[] out = hsb.filterImage(new int[]{0x80FF0000, 0xFF000000}, 2, 1);
        assertArrayEquals(new int[]{0x80808080, 0xFF000000}, out);
    }

    @Test
    public void hsbTurnsTheHueInDegreesAroundTheWheel() {
        // Red and blue turned half a turn either way: cyan and yellow
        int[] expected = {0xFF00FFFF, 0xFFFFFF00};
        // Plus and minus 180 degrees give the same colours because the hue wraps around the wheel.
        for (float hue : new float[]{180, -180}) {
            assertArrayEquals(expected, new AdjustHsbFilter(hue, 0, 0).filterImage(new int[]{0xFFFF0000, 0xFF0000FF}, 2, 1));
        }
    }

    @Test
    public void histogramCountsOnlyItsRegion() {
        int[] px = {-1, 0xFF102030, 0xFF102030, -1, -1, 0xFF405060, 0xFF102030, -1};
        // The region is 2 by 2, starting at offset 1 with rows 4 apart, and covers indices 1, 2, 5
        // and 6, exactly the non-white pixels.
        Histogram histogram = new Histogram(px, 2, 2, 1, 4);
        assertEquals(4, histogram.getPixelCount());
        // Three region pixels have red 0x10 and one has blue 0x60; the -1 pixels outside never
        // count, so 0xFF has no entries.
        assertEquals(3, histogram.histogram[0][0x10]);
        assertEquals(1, histogram.histogram[2][0x60]);
        assertEquals(0, histogram.histogram[0][0xFF]);
        // Index 3 holds 0x10 and 0x60, the lowest and highest channel values in the region.
        assertEquals(0x10, histogram.lowLevels[3]);
        assertEquals(0x60, histogram.highLevels[3]);
    }

    @Test
    public void loaderAppliesTheEffectOfEachType() {
        FilterImageLoader loader = new FilterImageLoader(RuntimeEnvironment.getApplication(), 0, 100, 100);
        // Before a source is set, applyFilter returns null.
        assertNull(loader.applyFilter(FilterType.Invert, "0"));
        Bitmap source = Bitmap.createBitmap(new int[]{0xFF102030, 0xFFC08040}, 2, 1, Bitmap.Config.ARGB_8888);
        loader.setSourceBitmap(source);
        // Original returns the source bitmap itself.
        assertSame(source, loader.applyFilter(FilterType.Original, "0"));
        // Invert subtracts each channel from 0xFF: 0x10, 0x20 and 0x30 become 0xEF, 0xDF and 0xCF.
        assertEquals(0xFFEFDFCF, loader.applyFilter(FilterType.Invert, "0").getPixel(0, 0));
        assertEquals(0xFF102012, loader.applyFilter(FilterType.Slumber, "0").getPixel(0, 0));
        // The two DX effects differ on the second pixel.
        assertNotEquals(loader.applyFilter(FilterType.DXeffect22, "0").getPixel(1, 0),
                loader.applyFilter(FilterType.DXeffect23, "0").getPixel(1, 0));
    }
}
