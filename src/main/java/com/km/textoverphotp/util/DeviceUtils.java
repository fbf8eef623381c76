/*
 * Stateless helpers: a glyph check for text samples and a one-button message dialog.
 */
package com.km.textoverphotp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

public class DeviceUtils {

    /**
     * Whether the default font has a glyph for every character of the sample. Before Android 6
     * this can't be asked, and the answer is yes.
     */
    public static boolean isTextSupported(Context context, String sample) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        Paint paint = new Paint();
        // Steps by code point, not by char, so a surrogate pair such as an emoji is tested as one
        // character.
        for (int i = 0; i < sample.length(); i = sample.offsetByCodePoints(i, 1)) {
            // hasGlyph on a new default Paint tests the default typeface; an empty sample returns
            // true.
            if (!paint.hasGlyph(new String(Character.toChars(sample.codePointAt(i))))) return false;
        }
        return true;
    }

    public static void showMessageDialog(Context context, String title, String message) {
        // The OK button has no listener; tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
