/*
 * Pairs a Path with the size of the box it was drawn in. The stored path is never changed: applyTo
 * writes a transformed copy into the caller's Path, so one shape can be drawn at many sizes and
 * positions.
 */
package com.km.alphabetpip.shape.path;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * An outline drawn in a box of its own size, from (0, 0) to (width, height), which a letter maps
 * onto its bounds.
 */
public class PathShape {

    private final Path path;
    private final float width;
    private final float height;

    public PathShape(Path path, float width, float height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Writes the outline, mapped by matrix, into out, with the outline's fill type. */
    public void applyTo(Matrix matrix, Path out) {
        path.transform(matrix, out);
        // Sets out's fill type explicitly, so out gets the outline's fill type whatever it held
        // before.
        out.setFillType(path.getFillType());
    }
}
