/*
 * Draws the stroke as the base class does, as a plain round path with the brush's colour and size.
 */
package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingSettings;

/** A pen: a round line of even width along the finger's path. */
public class PenBrush extends DrawingSettings {

    public PenBrush() {
        super(BrushStyles.PEN);
    }
}
