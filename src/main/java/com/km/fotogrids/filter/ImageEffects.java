/*
 * Exposes the inherited effects, adding two methods that forward to them under other names.
 */
package com.km.fotogrids.filter;

import android.graphics.Bitmap;

import com.km.alphabetpip.filter.BitmapEffects;

/**
 * The photo effects of FilterImageLoader. They are the effects of BitmapEffects, inherited; two of
 * them go by other names here.
 */
public class ImageEffects extends BitmapEffects {

    /**
     * Passes the three channel values unchanged, in the same order.
     */
    public static Bitmap adjustRgb(Bitmap src, int red, int green, int blue) {
        return tint(src, red, green, blue);
    }

    public static Bitmap blueGreen(Bitmap src) {
        return bluegreen(src);
    }
}
