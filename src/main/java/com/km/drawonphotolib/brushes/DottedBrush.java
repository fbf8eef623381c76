/*
 * Draws the stroke as a row of dots, using a dash pattern on the shared paint together with its
 * round caps.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A dotted line: round dots of the brush's size, a dot's width apart. */
public class DottedBrush extends DrawingSettings {

    public DottedBrush() {
        super(BrushStyles.DOTTED);
    }

    @Override
    protected Paint preparePaint() {
        // A zero-length dash with the round cap set in DrawingSettings draws a dot of diameter
        // size. The period of 2 * size spaces the centres: size 10 gives 10 px dots whose centres
        // are 20 px apart.
        super.preparePaint().setPathEffect(new DashPathEffect(new float[]{0, size * 2}, 0));
        return paint;
    }
}
