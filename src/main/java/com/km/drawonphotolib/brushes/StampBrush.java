/*
 * Stamps a bitmap, recoloured to the brush's colour, at even steps along the stroke.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;
import com.km.textoverphotp.R;

/** A stamp: the stamp's shape in the brush's colour, the brush's size across, once every size along the stroke. */
public class StampBrush extends DrawingSettings {
    /**
     * Decoded once, when the brush is built, and reused for every stamp.
     */
    private final Bitmap stamp;
    /**
     * One rectangle reused for every stamp, so the drawing loop allocates no rectangles.
     */
    private final RectF bounds = new RectF();

    public StampBrush(Context context) {
        super(BrushStyles.STAMP);
        stamp = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_stamp);
        // Smooths the bitmap as it is scaled to the stamp size.
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // With SRC_IN, each stamp pixel takes the brush's colour, and its alpha is the colour's
        // alpha times the pixel's alpha, so the shape keeps its outline and transparency.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        float half = size / 2;
        // The step is at least 1, since pointsEvery would never pass a segment with a step of 0.
        // For size 20, the stamps are 20 x 20 and their centres 20 px apart.
        for (PointF p : pointsEvery(Math.max(1, size))) {
            bounds.set(p.x - half, p.y - half, p.x + half, p.y + half);
            // A null source draws the whole bitmap into bounds.
            canvas.drawBitmap(stamp, null, bounds, paint);
        }
    }
}
