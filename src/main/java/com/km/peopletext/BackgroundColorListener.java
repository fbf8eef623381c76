/*
 * A single callback that receives a packed colour int, from the swatches that ColorSwatchBuilder
 * builds.
 */
package com.km.peopletext;

/**
 * Told the background colour picked for the people text canvas.
 */
public interface BackgroundColorListener {

    void setBackgroundColor(int color);
}
