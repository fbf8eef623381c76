/*
 * Produces a fixed nine-step ramp for any colour with ColorUtils.blendARGB; TextArtLibActivity
 * shows the ramp as swatches.
 */
package com.km.textartlib.customviews;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class ColorPalettes {

    private static final int SHADES = 9;

    /**
     * Shades of one colour, from dark to light: the colour itself in the middle, darker towards
     * black before it and lighter towards white after it.
     */
    public static int[] getPalette(int color) {
        int[] palette = new int[SHADES];
        int middle = SHADES / 2;
        for (int i = 0; i < SHADES; i++) {
            // At most 80 % of the way, so the ends stay shades of the colour.
            float amount = 0.8f * Math.abs(i - middle) / middle;
            palette[i] = ColorUtils.blendARGB(color, i < middle ? Color.BLACK : Color.WHITE, amount);
        }
        return palette;
    }
}
