/*
 * Layers a style resource onto an activity's live theme instead of replacing that theme.
 */
package com.km.theme;

import android.app.Activity;

public class ThemeHelper {

    /**
     * Adds the style's attributes to the activity's theme, keeping those the theme already sets.
     * Views inflated from then on, such as menus and dialogs, see them.
     */
    public static void applyTheme(Activity activity, int styleRes) {
        activity.getTheme().applyStyle(styleRes, false);
    }
}
