/*
 * Builds the whole stroke again at each draw as one path made of a filled quadrilateral per pair
 * of neighbouring points. The quadrilateral spans the nib's two ends at each point.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/**
 * A calligraphy pen: a flat nib of the brush's size held at 45 degrees, so the line is broad where
 * the finger moves across the nib and thin where it moves along it.
 */
public class CalligraphyBrush extends DrawingSettings {
    private final Path shape = new Path();

    public CalligraphyBrush() {
        super(BrushStyles.CALLIGRAPHY);
    }

    @Override
    public void draw(Canvas canvas) {
        // Half the nib, from its centre to its upper right end.
        float nx = size / 2 * 0.7071f, ny = -nx;
        // Cleared at each draw because the path is rebuilt from every point, not added to.
        shape.reset();
        // With size 20, nx ≈ 7.07 and ny ≈ -7.07: a horizontal step gives a band about 14 px tall,
        // while a step up and to the right, along the nib, gives no area at all.
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1), b = points.get(i);
            shape.moveTo(a.x + nx, a.y + ny);
            shape.lineTo(b.x + nx, b.y + ny);
            shape.lineTo(b.x - nx, b.y - ny);
            shape.lineTo(a.x - nx, a.y - ny);
            shape.close();
        }
        Paint paint = preparePaint();
        // The 1 px outline keeps steps along the nib, whose quadrilaterals have no area, visible
        // as a hairline.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        canvas.drawPath(shape, paint);
    }
}
