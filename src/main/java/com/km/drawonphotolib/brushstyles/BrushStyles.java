/*
 * Numbers the brush styles with consecutive ints that also give the picker's order; a brush passes
 * its number to the DrawingSettings constructor.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * The brush styles, one for each brush of com.km.drawonphotolib.brushes, in the order that the
 * colour picker shows them. SETTINGS_BRUSH is the style of BrushSettings itself.
 */
public class BrushStyles {
    /**
     * The values run from 0 to 17 with no gaps, so a style can index arrays of COUNT entries.
     */
    public static final int PEN = 0;
    public static final int MARKER = 1;
    public static final int PENCIL = 2;
    public static final int HIGHLIGHTER = 3;
    public static final int GRADIENT = 4;
    public static final int PATTERN = 5;
    public static final int SOFT = 6;
    public static final int DOTTED = 7;
    public static final int DASHED = 8;
    public static final int CHALK = 9;
    public static final int CRAYON = 10;
    public static final int NEON = 11;
    public static final int CALLIGRAPHY = 12;
    public static final int SPRAY = 13;
    public static final int SCATTER = 14;
    /**
     * The settings holder has its own place in the order, between SCATTER and SKETCH.
     */
    public static final int SETTINGS_BRUSH = 15;
    public static final int SKETCH = 16;
    public static final int STAMP = 17;
    /**
     * One past the largest style, so 0 to COUNT - 1 covers every style. A new style needs the next
     * number and a larger COUNT.
     */
    public static final int COUNT = 18;

    /**
     * The style a new ColorSettings starts with.
     */
    public static final int DEFAULT_STYLE = PEN;
}
