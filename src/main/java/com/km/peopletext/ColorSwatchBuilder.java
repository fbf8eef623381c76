/*
 * Adapts ColorPaletteBuilder to a BackgroundColorListener: the context, container and colour array
 * go straight through, and only int colour picks are forwarded.
 */
package com.km.peopletext;

import android.content.Context;
import android.widget.LinearLayout;

import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPickListener;

/**
 * The background colour row of the people text screen: one swatch a colour, as ColorPaletteBuilder
 * makes them; a tap on a swatch sets that colour as the background.
 */
public class ColorSwatchBuilder {

    public static void build(Context context, LinearLayout container, final BackgroundColorListener listener, int[] colors) {
        ColorPaletteBuilder.build(context, container, new ColorPickListener() {
            @Override
            public void onColorPicked(int color) {
                listener.setBackgroundColor(color);
            }

            // Left empty, so a picked colour code changes nothing here; only the int colour
            // reaches the listener.
            @Override
            public void onColorCodePicked(String colorCode) {
            }
        }, colors);
    }
}
