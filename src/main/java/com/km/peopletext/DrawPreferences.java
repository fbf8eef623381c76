/*
 * Each call looks up the same private preferences file by name, so no state is held here. Writes
 * use apply, so they are saved to disk asynchronously while later reads in the same process
 * already see the new values.
 */
package com.km.peopletext;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The brush panel's colour and the brush size of the people text screen, kept in preferences
 * until the screen closes and resets them.
 */
public class DrawPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("people_text_drawing", Context.MODE_PRIVATE);
    }

    public static int getBrushSize(Context context) {
        // 15 is returned until a size has been saved.
        return prefs(context).getInt("brushSize", 15);
    }

    public static void saveBrushSize(Context context, int size) {
        prefs(context).edit().putInt("brushSize", size).apply();
    }

    public static int getPickerColor(Context context) {
        // Red is returned until a colour has been saved.
        return prefs(context).getInt("pickerColor", Color.RED);
    }

    public static void savePickerColor(Context context, int color) {
        prefs(context).edit().putInt("pickerColor", color).apply();
    }
}
