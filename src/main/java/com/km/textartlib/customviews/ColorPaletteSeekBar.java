/*
 * Maps the SeekBar's integer progress onto a row of colour points and paints the same points as
 * its track. Because of that, the colour reported under the thumb matches the gradient drawn
 * beneath it. Reporting goes through the SeekBar's own change listener, which forwards each change
 * to the colour listener once one is set.
 */
package com.km.textartlib.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;

/**
 * A slider over a gradient of colour points, from black through the hues to white. Each move
 * of its thumb, by the user or by setProgress, tells the listener the colour under the thumb.
 */
public class ColorPaletteSeekBar extends SeekBar {

    private static final int[] POINTS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    /**
     * Each gap between two neighbouring points spans 100 progress steps.
     */
    private static final int STEPS_PER_POINT = 100;

    private OnColorChangeListener listener;

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight points leave seven gaps, so progress runs from 0 to 700.
        setMax((POINTS.length - 1) * STEPS_PER_POINT);
        // The gradient spaces its points evenly, which matches the equal 100 steps per gap.
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, POINTS));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Fires for programmatic changes too; TextArtLibActivity relies on this to
                    // fill its swatches at the start.
                    listener.onColorChanged(progress, POINTS.length, getColor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The colour under the thumb, blended between the two points it lies between. */
    public int getColor() {
        // The clamp keeps progress 700 in the last gap: 700/100 = 7 becomes 6, between becomes
        // 1.0, and the blend gives pure white instead of reading past the array.
        int point = Math.min(getProgress() / STEPS_PER_POINT, POINTS.length - 2);
        // Progress 250 gives point 2 and between 0.5, an even mix of yellow and green.
        float between = (getProgress() - point * STEPS_PER_POINT) / (float) STEPS_PER_POINT;
        return ColorUtils.blendARGB(POINTS[point], POINTS[point + 1], between);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangeListener {
        /** progress: the thumb's place; pointsCount: the gradient's colour points; color: under the thumb. */
        void onColorChanged(int progress, int pointsCount, int color);
    }
}
