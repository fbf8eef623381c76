/*
 * A plain value holder made by SvgParser.read and by parse's scaled copies. The Path is stored,
 * not copied, so transforming getPath() changes it for everything that draws this SvgPath.
 */
package com.km.svgstickers.svg;

import android.graphics.Path;

/**
 * One path of an SVG document, with the fill and stroke it is drawn with. A colour of 0 (fully
 * transparent) means "none".
 */
public class SvgPath {
    private final Path path;
    private final int fillColor;
    private final int strokeColor;
    /**
     * In document units; parse's copies keep this value unscaled.
     */
    private final float strokeWidth;

    public SvgPath(Path path, int fillColor, int strokeColor, float strokeWidth) {
        this.path = path;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
