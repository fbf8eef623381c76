/*
 * The brush arrives typed as Object, so a receiver must cast it to reach those settings.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * Told of the brush picked in the colour picker: a DrawingSettings with its style, colour, size,
 * softness and density.
 */
public interface BrushStyleListener {
    void onBrushSelected(Object brush);
}
