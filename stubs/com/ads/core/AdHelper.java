package com.ads.core;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad SDK's interstitial helper. No ad network can be reached here, so no ad is
 * ever ready and there is no exit ad: every screen goes on as it does without an ad.
 */
public class AdHelper {
    public static void configure(Activity activity, Application application, boolean adsRemoved) {
    }

    public static void initAds(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean shouldShowAd(Application application) {
        return isAdReady(application);
    }

    public static boolean isAdAvailable(Application application) {
        return isAdReady(application);
    }

    public static void showAd() {
    }

    public static boolean hasExitAd(Application application) {
        return false;
    }

    /** With no exit ad, back closes the screen as it would without one. */
    public static void showExitAd(Activity activity) {
        activity.finish();
    }
}
