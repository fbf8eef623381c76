/*
 * Draws each stroke twice: first a wide blurred glow with the prepared paint, then a thin white
 * core with a separate paint on top of it.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A neon tube: a white core, a third of the brush's size, in a glow of the brush's colour. */
public class NeonBrush extends DrawingSettings {
    /**
     * A separate paint, so the white core leaves the glow paint's colour and width untouched.
     */
    private final Paint core = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NeonBrush() {
        super(BrushStyles.NEON);
        core.setStyle(Paint.Style.STROKE);
        core.setStrokeCap(Paint.Cap.ROUND);
        core.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint glow = preparePaint();
        // The glow is 1.5 times the size wide, e.g. 15 px for size 10.
        glow.setStrokeWidth(size * 1.5f);
        // The blur radius is half the size and never below 1, so very small sizes still get a
        // positive radius. The glow is drawn first so the core covers its centre.
        glow.setMaskFilter(new BlurMaskFilter(Math.max(1, size / 2), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, glow);
        core.setColor(Color.WHITE);
        // The white core follows the brush's opacity.
        core.setAlpha(getAlpha());
        // The core is a third of the size and at least 1 px wide: size 9 gives 3 px.
        core.setStrokeWidth(Math.max(1, size / 3));
        canvas.drawPath(path, core);
    }
}
