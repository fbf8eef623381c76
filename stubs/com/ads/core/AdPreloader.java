/*
 * preload does nothing here.
 */
package com.ads.core;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's preloader. With no ad network there is nothing to load (see AdHelper).
 */
public class AdPreloader {
    public static void preload(Activity activity, Object listener, int count) {
    }
}
