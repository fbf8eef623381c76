/*
 * ColorPaletteBuilder calls both methods on every tap; an implementer may leave either empty.
 */
package com.km.textartlib.customviews;

/**
 * Told which swatch of a palette built by ColorPaletteBuilder was tapped: its colour, then the
 * same colour as a "#RRGGBB" code.
 */
public interface ColorPickListener {

    void onColorPicked(int color);

    void onColorCodePicked(String colorCode);
}
