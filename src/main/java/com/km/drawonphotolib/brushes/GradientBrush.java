/*
 * Colours the stroke with a linear gradient shader laid over the whole drawing area, whose size is
 * given at construction, so a stroke's colour depends on where it lies.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/**
 * A gradient: a line whose colour runs across the drawing, from the brush's colour at its top left
 * corner to black at its bottom right one.
 */
public class GradientBrush extends DrawingSettings {
    /**
     * The drawing area in canvas pixels; it fixes the gradient's end point.
     */
    private final int width, height;

    public GradientBrush(int width, int height) {
        super(BrushStyles.GRADIENT);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Paint preparePaint() {
        // The end colour keeps only the alpha byte, so 0x80FF0000 fades to 0x80000000. CLAMP holds
        // the end colours past the corners, and the shader is rebuilt on each call to follow
        // colour changes.
        super.preparePaint().setShader(new LinearGradient(0, 0, width, height, color,
                color & 0xFF000000, Shader.TileMode.CLAMP));
        return paint;
    }
}
