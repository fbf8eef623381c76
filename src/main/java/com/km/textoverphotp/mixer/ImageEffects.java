/*
 * Thin delegation to BitmapEffects: sepia and gray are its presets, and the three tints differ
 * only in which argument gets TINT.
 */
package com.km.textoverphotp.mixer;

import android.graphics.Bitmap;

import com.km.alphabetpip.filter.BitmapEffects;

/**
 * The colour effects of EffectsActivity, made by BitmapEffects: each returns a new bitmap and
 * leaves the source as it was.
 */
public class ImageEffects {

    /** What a colour effect adds to its channel. */
    private static final int TINT = 80;

    public static Bitmap applySepia(Bitmap src) {
        return BitmapEffects.sepia(src);
    }

    public static Bitmap applyBlackWhite(Bitmap src) {
        return BitmapEffects.gray(src);
    }

    public static Bitmap applyBlue(Bitmap src) {
        return BitmapEffects.tint(src, 0, 0, TINT);
    }

    public static Bitmap applyGreen(Bitmap src) {
        return BitmapEffects.tint(src, 0, TINT, 0);
    }

    public static Bitmap applyRed(Bitmap src) {
        return BitmapEffects.tint(src, TINT, 0, 0);
    }
}
