/*
 * Draws the base path three times, each time shifted, with a jittered line a third of the brush's
 * size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A crayon: three thin, waxy, uneven strands, set about the stroke within the brush's size. */
public class CrayonBrush extends DrawingSettings {

    public CrayonBrush() {
        super(BrushStyles.CRAYON);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        paint.setStrokeWidth(Math.max(1, size / 3));
        // Small 3 px pieces shifted by a tenth of the size, but by at least 1 px, give the waxy
        // edge.
        paint.setPathEffect(new DiscretePathEffect(3, Math.max(1, size / 10)));
        // The strands stand at the corners of a triangle, so they part whichever way the stroke runs.
        float r = size / 3;
        // The offsets are at 90, 210 and 330 degrees at radius r; for size 30, r = 10, giving (0,
        // -10), (-8.66, 5) and (8.66, 5).
        float[] offsets = {0, -r, -0.866f * r, r / 2, 0.866f * r, r / 2};
        for (int i = 0; i < offsets.length; i += 2) {
            // Saving and restoring around each shift keeps one strand's translation from adding to
            // the next.
            canvas.save();
            canvas.translate(offsets[i], offsets[i + 1]);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
