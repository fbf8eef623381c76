/*
 * Draws a thinner, lighter line by adjusting width and alpha after the base paint is prepared.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A pencil: a line a quarter of the brush's size wide, in a lighter, graphite-like tone. */
public class PencilBrush extends DrawingSettings {

    public PencilBrush() {
        super(BrushStyles.PENCIL);
    }

    @Override
    protected Paint preparePaint() {
        // Size 10 gives a 2.5 px line, and the line is never thinner than 1 px. This must follow
        // super.preparePaint, which resets the width.
        super.preparePaint().setStrokeWidth(Math.max(1, size / 4));
        // 255 becomes 191; set after the base call's setColor.
        paint.setAlpha(getAlpha() * 3 / 4);
        return paint;
    }
}
