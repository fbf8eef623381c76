/*
 * Draws a marker line by changing the shared paint's caps and joins once and lowering its alpha on
 * every preparation.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A marker: a line with square ends and sharp corners, its ink a little see-through. */
public class MarkerBrush extends DrawingSettings {

    public MarkerBrush() {
        super(BrushStyles.MARKER);
        // Square caps reach half the width past each end of the stroke, and miter joins keep the
        // corners pointed.
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
    }

    @Override
    protected Paint preparePaint() {
        // Applied after the base call's setColor, which would otherwise restore the full alpha.
        // 255 becomes 204.
        super.preparePaint().setAlpha(getAlpha() * 4 / 5);
        return paint;
    }
}
