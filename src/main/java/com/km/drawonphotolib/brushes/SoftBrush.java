/*
 * Erases rather than paints: a CLEAR transfer mode on the shared paint, with a hard pass over the
 * stroke and, when softness is set, a blurred pass to feather its edge.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** The soft eraser: clears what is under it across its size, its edge fading out over the softness (px). */
public class SoftBrush extends DrawingSettings {

    public SoftBrush() {
        super(BrushStyles.SOFT);
        // CLEAR makes the covered pixels transparent whatever the colour, so the brush's colour
        // does not matter here.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = preparePaint();
        // The paint keeps the previous draw's blur, so it is removed before the hard pass at full
        // size.
        paint.setMaskFilter(null);
        canvas.drawPath(path, paint);
        // With softness 0 the blurred pass is skipped, since a blur needs a positive radius.
        // Otherwise the blurred pass spreads the clearing about softness px past the edge.
        if (softness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, paint);
        }
    }
}
