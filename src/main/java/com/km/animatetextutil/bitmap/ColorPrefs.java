/*
 * Stores one colour under the key "setColor" in the private shared preferences named by the
 * app_name string, and reads it back, giving Color.RED when no colour has been saved yet.
 */
package com.km.animatetextutil.bitmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.km.textoverphotp.R;

public class ColorPrefs {

    public static void saveColor(Context context, int color) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("setColor", color);
        // commit writes to storage before returning, so the calling thread waits for the write.
        editor.commit();
    }
    public static int getSavedColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("setColor", Color.RED);
    }
}
