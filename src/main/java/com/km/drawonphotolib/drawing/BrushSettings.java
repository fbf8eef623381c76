/*
 * Draws a chain of rings at even steps along the stroke, using the base class's pointsEvery
 * spacing.
 */
package com.km.drawonphotolib.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * The settings of a brush, as the screens and the colour picker hand them to a drawing view, which
 * then draws with the brush of their style. Drawn itself (style SETTINGS_BRUSH), it is the chain
 * brush: rings of the brush's size, linked along the stroke.
 */
public class BrushSettings extends DrawingSettings {

    public BrushSettings() {
        super(BrushStyles.SETTINGS_BRUSH);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // The ring line is a fifth of the size and at least 1 px wide.
        paint.setStrokeWidth(Math.max(1, size / 5));
        // Centres are 0.8 * size apart, while rings are size across, so neighbouring rings overlap
        // and link. For size 20: centres 16 px apart, rings 20 px across, with a 4 px line. The
        // step stays positive for pointsEvery.
        for (PointF p : pointsEvery(Math.max(1, size * 0.8f)))
            canvas.drawCircle(p.x, p.y, size / 2, paint);
    }
}
