/*
 * Draws the base brush's stroke with a jittered path effect and lower opacity.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** Chalk: a rough, shaky line with dusty, see-through strokes. */
public class ChalkBrush extends DrawingSettings {

    public ChalkBrush() {
        super(BrushStyles.CHALK);
    }

    @Override
    protected Paint preparePaint() {
        // For size 20 the path breaks into 10 px pieces, each shifted by up to 5 px; the piece
        // length never falls below 2.
        super.preparePaint().setPathEffect(new DiscretePathEffect(Math.max(2, size / 2), size / 4));
        // The stroke is drawn at 70% of the brush's alpha.
        paint.setAlpha(getAlpha() * 7 / 10);
        return paint;
    }
}
