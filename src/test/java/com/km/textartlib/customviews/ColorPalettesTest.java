/*
 * Checks the colour that ColorPaletteSeekBar reports to its listener at two slider positions. Also
 * checks that ColorPalettes.getPalette centres its array on the given colour, with brightness
 * rising strictly from the first entry to the last.
 */
package com.km.textartlib.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPalettesTest {

    @Test
    public void theSliderBlendsItsPointsAndThePaletteRunsFromDarkThroughTheColourToLight() {
        ColorPaletteSeekBar slider = new ColorPaletteSeekBar(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the anonymous listener store the latest colour, since a
        // captured local must be effectively final.
        final int[] reported = new int[1];
        slider.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int progress, int pointsCount, int color) {
                reported[0] = color;
            }
        });
        slider.setProgress(150);
        // Progress 150 lies between the slider's points, and the blend there must be rgb(255, 127,
        // 0); the maximum must give pure white.
        assertEquals(Color.rgb(255, 127, 0), reported[0]);
        slider.setProgress(slider.getMax());
        assertEquals(Color.WHITE, reported[0]);

        int[] palette = ColorPalettes.getPalette(Color.rgb(0, 128, 255));
        // With an odd length such as 9, index 9 / 2 = 4 is the true middle entry.
        assertEquals(Color.rgb(0, 128, 255), palette[palette.length / 2]);
        for (int i = 1; i < palette.length; i++) {
            // A strict increase also rules out two entries with the same brightness.
            assertTrue(brightness(palette[i]) > brightness(palette[i - 1]));
        }
    }

    /**
     * Sum of the three channels, from 0 for black to 765 for white, used only to order entries by
     * lightness.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }
}
