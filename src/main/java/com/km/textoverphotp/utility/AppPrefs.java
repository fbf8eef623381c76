/*
 * Every accessor opens the same private SharedPreferences file by name through the given context,
 * so nothing is cached here and any Context of the app sees the same values. Getters supply a
 * default when a key was never written. Setters commit with apply(). getKeyboardType and
 * setKeyboardType use the same key as getSelectedKeyboard and setSelectedKeyboard.
 */
package com.km.textoverphotp.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's stored settings. The tier and country code are the ad server's answer to the
 * first-time-user report (api.FirstTimeUserTask); until it answers, both are empty.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_TIME_USER = "first_time_user";
    private static final String KEY_FIRST_TIME_USER_SENT = "first_time_user_sent";
    private static final String KEY_TIER = "tier";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_SELECTED_KEYBOARD = "selected_keyboard";
    private static final String KEY_RECENT_IMAGE_PATHS = "recent_image_paths";
    private static final String KEY_LAST_COLOR = "last_color";

    /**
     * MODE_PRIVATE keeps the file to this app; Android caches the instance per name, so repeated
     * calls are cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Nothing to set up: each call reads the preferences through its context. */
    public static void initialize(Context context) {
    }

    public static int getLaunchCount(Context context) {
        // 0 until the first setLaunchCount.
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        // apply() returns before the write reaches disk, but a later get in the same process
        // already sees the new value.
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static boolean isFirstTimeUser(Context context) {
        // Defaults to true, so a fresh install counts as a first-time user until
        // setFirstTimeUser(false).
        return prefs(context).getBoolean(KEY_FIRST_TIME_USER, true);
    }

    public static void setFirstTimeUser(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME_USER, firstTime).apply();
    }

    public static boolean isFirstTimeUserSent(Context context) {
        // Defaults to false: the report counts as unsent until setFirstTimeUserSent(true).
        return prefs(context).getBoolean(KEY_FIRST_TIME_USER_SENT, false);
    }

    public static void setFirstTimeUserSent(Context context, boolean sent) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME_USER_SENT, sent).apply();
    }

    public static String getTier(Context context) {
        return prefs(context).getString(KEY_TIER, "");
    }

    public static void setTier(Context context, String tier) {
        prefs(context).edit().putString(KEY_TIER, tier).apply();
    }

    public static String getCountryCode(Context context) {
        return prefs(context).getString(KEY_COUNTRY_CODE, "");
    }

    public static void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString(KEY_COUNTRY_CODE, countryCode).apply();
    }

    /** The keyboard picked last: 0 the system one, 1 to 6 the custom layouts. */
    public static int getSelectedKeyboard(Context context) {
        return prefs(context).getInt(KEY_SELECTED_KEYBOARD, 0);
    }

    public static void setSelectedKeyboard(Context context, int keyboard) {
        prefs(context).edit().putInt(KEY_SELECTED_KEYBOARD, keyboard).apply();
    }

    /**
     * An alias of getSelectedKeyboard, with the same key and default.
     */
    public static int getKeyboardType(Context context) {
        return getSelectedKeyboard(context);
    }

    public static void setKeyboardType(Context context, int keyboard) {
        setSelectedKeyboard(context, keyboard);
    }

    /** The recent image paths, newest first, joined by "#@"; null when there are none. */
    public static String getRecentImagePaths(Context context) {
        return prefs(context).getString(KEY_RECENT_IMAGE_PATHS, null);
    }

    public static void setRecentImagePaths(Context context, String paths) {
        prefs(context).edit().putString(KEY_RECENT_IMAGE_PATHS, paths).apply();
    }

    public static int getLastColor(Context context) {
        // White until a colour is saved.
        return prefs(context).getInt(KEY_LAST_COLOR, Color.WHITE);
    }

    public static void setLastColor(Context context, int color) {
        prefs(context).edit().putInt(KEY_LAST_COLOR, color).apply();
    }
}
