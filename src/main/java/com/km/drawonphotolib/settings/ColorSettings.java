/*
 * Holds the last chosen brush values as plain ints, with the alpha separate from the colour, as a
 * screen reuses them when it opens the picker again.
 */
package com.km.drawonphotolib.settings;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * The brush that a screen last picked, handed back to the next colour picker so that it opens
 * with the same opacity, size, softness, density and style.
 */
public class ColorSettings {
    /**
     * The colour starts at 0. The alpha is stored apart from it at full 255, and sizes are whole
     * pixels, starting at 15.
     */
    private int color, alpha = 255, size = 15, softness = 10, density = 10, style = BrushStyles.DEFAULT_STYLE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSoftness() {
        return softness;
    }

    public void setSoftness(int softness) {
        this.softness = softness;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
