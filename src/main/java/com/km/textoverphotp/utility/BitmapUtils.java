/*
 * Turns a drawable into pixels: a new ARGB_8888 bitmap of the given size, with the drawable
 * painted across all of it.
 */
package com.km.textoverphotp.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Draws the drawable, tint included, stretched over a new width x height bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds come first, because a drawable paints into its bounds, not over the whole canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
