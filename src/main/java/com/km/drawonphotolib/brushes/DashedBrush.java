/*
 * Draws the stroke as a dashed line by putting a dash pattern on the shared paint, scaled to the
 * brush's size each time the paint is prepared.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A dashed line: flat-ended dashes three times the brush's size, with gaps of twice it. */
public class DashedBrush extends DrawingSettings {

    public DashedBrush() {
        super(BrushStyles.DASHED);
        // Butt caps end each dash exactly where its interval ends; the inherited round caps would
        // add half the width at each end, and at size 10 would shrink the 20 px gaps to 10.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected Paint preparePaint() {
        // The intervals are recomputed on every call, so a size change takes effect. Size 10 gives
        // 30 px on and 20 px off, and phase 0 starts with a dash.
        super.preparePaint().setPathEffect(new DashPathEffect(new float[]{size * 3, size * 2}, 0));
        return paint;
    }
}
