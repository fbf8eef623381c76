/*
 * Turns a font path into a Typeface, whether the font sits on disk or in the assets.
 */
package com.km.animatetextutil.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class TypefaceLoader {

    /**
     * Loads a font from a file path, or else from a path inside the assets. Returns null for a
     * null path or a font that can't be loaded.
     */
    public static Typeface getTypeface(Context context, String path) {
        if (path == null) return null;
        try {
            // A real file on disk takes precedence; any other path is looked up in the assets.
            if (new File(path).isFile()) return Typeface.createFromFile(path);
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
