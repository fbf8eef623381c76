/*
 * Fills the stroke with hard-edged stripes from a repeating gradient whose direction is the
 * drawing's diagonal, worked out once from the area's size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/**
 * A pattern: a line filled with stripes of the brush's colour and clear gaps, half the brush's size
 * each, running across the drawing's diagonal.
 */
public class PatternBrush extends DrawingSettings {
    /**
     * A unit vector along the drawing's diagonal.
     */
    private final float dx, dy;

    public PatternBrush(int width, int height) {
        super(BrushStyles.PATTERN);
        // A zero-sized area has no diagonal, so the stripes then run horizontally, along (1, 0).
        float diagonal = (float) Math.hypot(width, height);
        dx = diagonal > 0 ? width / diagonal : 1;
        dy = diagonal > 0 ? height / diagonal : 0;
    }

    @Override
    protected Paint preparePaint() {
        // One stripe plus one gap spans size pixels, with a floor of 2 px.
        float period = Math.max(2, size);
        // The gradient runs one period along the diagonal, and REPEAT tiles it. The doubled stop
        // at 0.5 gives a hard edge instead of a fade. For a 300 x 400 area, dx = 0.6 and dy = 0.8,
        // so size 10 ends the gradient at (6, 8): 5 px of colour, then 5 px clear.
        super.preparePaint().setShader(new LinearGradient(0, 0, dx * period, dy * period,
                new int[]{color, color, Color.TRANSPARENT, Color.TRANSPARENT},
                new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.REPEAT));
        return paint;
    }
}
