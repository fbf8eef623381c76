package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** The soft eraser: clears what is under it, its edge fading over the softness (px). */
public class SoftBrush extends DrawingSettings {

    public SoftBrush() {
        super(BrushStyles.SOFT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected Paint preparePaint() {
        super.preparePaint().setMaskFilter(softness > 0 ? new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL) : null);
        return paint;
    }
}
