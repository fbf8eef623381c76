/*
 * Draws a wide, faint band by widening the stroke and lowering the alpha after the base paint is
 * prepared.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A highlighter: a flat-ended band twice the brush's size, so thin in ink that what is under it shows. */
public class HighlighterBrush extends DrawingSettings {

    public HighlighterBrush() {
        super(BrushStyles.HIGHLIGHTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected Paint preparePaint() {
        // The widening must come after super.preparePaint, which sets the width back to size on
        // every call.
        super.preparePaint().setStrokeWidth(size * 2);
        // setColor in the base call resets alpha from the colour, so it is lowered afterwards. At
        // full opacity, 255 * 2 / 5 gives 102.
        paint.setAlpha(getAlpha() * 2 / 5);
        return paint;
    }
}
