/*
 * Builds a second path of hatching lines as points arrive, linking each new point to nearby
 * earlier ones, then draws the 1 px stroke and the faint hatching over it.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/**
 * A sketch: a fine line, and faint hatching from each new point back to the earlier points within
 * twice the brush's size, at most as many as its density, as a pencil sketch goes over its lines.
 */
public class SketchBrush extends DrawingSettings {
    /**
     * Hatching lines collected across addPoint calls, separate from the stroke's path.
     */
    private final Path hatching = new Path();

    public SketchBrush() {
        super(BrushStyles.SKETCH);
    }

    @Override
    protected void addPoint(float x, float y) {
        // Walks back from the newest point, so the nearest points in time are linked first, and
        // stops once density links are made.
        int linked = 0;
        for (int i = points.size() - 1; i >= 0 && linked < density; i--) {
            PointF p = points.get(i);
            // Only earlier points strictly closer than 2 * size are linked: 20 px for size 10.
            if (Math.hypot(p.x - x, p.y - y) < size * 2) {
                hatching.moveTo(x, y);
                hatching.lineTo(p.x, p.y);
                linked++;
            }
        }
        // The new point is added to points only after the search, so it never links to itself. The
        // first point of a stroke finds nothing to link.
        super.addPoint(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // The stroke is always 1 px, whatever the size.
        paint.setStrokeWidth(1);
        canvas.drawPath(path, paint);
        // The hatching is drawn after the line at 30% of the opacity: 255 becomes 76.
        paint.setAlpha(getAlpha() * 3 / 10);
        canvas.drawPath(hatching, paint);
    }
}
