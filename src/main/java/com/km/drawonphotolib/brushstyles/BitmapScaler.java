/*
 * Resizes a bitmap to fit inside given bounds while keeping its shape.
 */
package com.km.drawonphotolib.brushstyles;

import android.graphics.Bitmap;

public class BitmapScaler {

    public enum ScaleMode {
        /** The whole bitmap, at the largest size within the bounds that keeps its aspect ratio. */
        FIT
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        // The smaller ratio makes both sides fit: 400 x 200 into 100 x 100 gives a scale of 0.25,
        // so 100 x 50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is rounded and kept at least 1 px, so a very thin bitmap still yields a valid
        // one.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
