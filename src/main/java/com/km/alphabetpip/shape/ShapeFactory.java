/*
 * Parses a letter's SVG path string into an Android Path, makes it fill even-odd, and wraps it
 * together with its 10 by 14 design box so that the outline can be scaled onto a letter's bounds.
 */
package com.km.alphabetpip.shape;

import android.content.Context;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.km.alphabetpip.shape.path.PathShape;

/**
 * Makes a letter's outline from its string resource: SVG path data in a box 10 wide and 14 high,
 * an outer contour and the contours of its holes, filled even-odd so that the holes stay open.
 */
public class ShapeFactory {

    private static final float WIDTH = 10;
    private static final float HEIGHT = 14;

    public static PathShape create(Context context, int resId) {
        Path path = PathParser.createPathFromPathData(context.getString(resId));
        path.setFillType(Path.FillType.EVEN_ODD);
        return new PathShape(path, WIDTH, HEIGHT);
    }
}
