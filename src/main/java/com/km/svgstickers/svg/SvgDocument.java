/*
 * SvgParser.read fills this holder: width and height are the view box's size, and the paths have
 * already been shifted by its origin. The list is stored as given, not copied.
 */
package com.km.svgstickers.svg;

import java.util.List;

/**
 * A parsed SVG file: its size (the view box, or else its width and height) and its paths, placed
 * in a box from (0, 0) to that size.
 */
public class SvgDocument {
    private final float width;
    private final float height;
    private final List<SvgPath> paths;

    public SvgDocument(float width, float height, List<SvgPath> paths) {
        this.width = width;
        this.height = height;
        this.paths = paths;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<SvgPath> getPaths() {
        return paths;
    }
}
