/*
 * Wraps Play's in-app billing service at API version 3 and keeps its outcome in the private
 * "billing" preferences, as the premium flag and a stored price per SKU. Callers pass the bound
 * IInAppBillingService to startPurchase, restorePurchases and isAnySkuOwned, and a null service
 * means no store call is made. A purchase's outcome returns to the calling activity's
 * onActivityResult. ServerPostTask sends a purchase report off the main thread.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.km.textoverphotp.R;
import com.km.textoverphotp.api.ApiClient;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's side of Play in-app billing (API 3): the premium flag, the prices, buying and
 * restoring. Without a bound billing service (null) nothing is owned and nothing can be bought.
 */
public class BillingHelper {
    /** The buy flow's request code; its result comes back to the caller's onActivityResult. */
    private static final int PURCHASE_REQUEST_CODE = 2001;
    /**
     * Subscriptions are every SKU that is not in PRODUCTS; typeOf relies on that split.
     */
    static final List<String> SUBSCRIPTIONS = Arrays.asList("textoverphoto.subsription.onetime01", "textoverphoto.subscription.weekly01");
    /**
     * The only one-time product, bought with type "inapp".
     */
    static final List<String> PRODUCTS = Arrays.asList("textoverphoto.onetime02");
    private static final String PURCHASE_REPORT_URL = "https://bond.appmaker.example/adserver/api/2/purchase";
    private static final String TAG = "BillingHelper";
    private static final String PREFS_NAME = "billing";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_PRICE = "price_";

    /**
     * Every read and write goes through this one preferences file, so all the helpers see the same
     * flag and prices.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPremiumOrRewarded(Context context) {
        // The flag is false until something sets it, and it survives restarts because it is stored
        // in preferences.
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }

    /**
     * Reads the same flag as isPremiumOrRewarded; the two names return one value.
     */
    public static boolean isPurchased(Context context) {
        return isPremiumOrRewarded(context);
    }

    public static void setPremium(Context context, boolean premium) {
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        prefs(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public static void saveInAppPurchaseFlag(Context context, boolean purchased) {
        setPremium(context, purchased);
    }

    /** The SKU's price as the store last gave it (SkuDetailsTask); empty before that. */
    public static String getPriceInfo(Context context, String sku) {
        return prefs(context).getString(KEY_PRICE + sku, "");
    }

    static void savePrice(Context context, String sku, String price) {
        prefs(context).edit().putString(KEY_PRICE + sku, price).apply();
    }

    private static String typeOf(String sku) {
        // Any SKU not listed in PRODUCTS, even an unknown one, is treated as a subscription.
        return PRODUCTS.contains(sku) ? "inapp" : "subs";
    }

    /** Starts the store's buy flow for the SKU for PURCHASE_REQUEST_CODE, or says it is unavailable. */
    public static void startPurchase(IInAppBillingService service, Activity activity, String sku) {
        if (service != null) {
            try {
                // The last argument is the developer payload, which is left empty here.
                Bundle buy = service.getBuyIntent(3, activity.getPackageName(), sku, typeOf(sku), "");
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                // A response code of 0 means OK. Any other code, a missing intent, or an exception
                // falls through to the "unavailable" toast.
                if (buy.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
                    // The three zeros are flagsMask, flagsValues and extraFlags.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                Log.w(TAG, "Buy flow not started", e);
            }
        }
        Toast.makeText(activity, R.string.iap_purchase_unavailable, Toast.LENGTH_SHORT).show();
    }

    /** Sets the premium flag when the store says a product is owned, and tells the user. */
    public static void restorePurchases(IInAppBillingService service, Activity activity) {
        // The flag is never cleared here; when nothing is owned, an earlier premium setting stays
        // as it was.
        boolean owned = isAnySkuOwned(service, activity);
        if (owned) {
            setPremium(activity, true);
        }
        Toast.makeText(activity, owned ? R.string.iap_restored : R.string.iap_nothing_to_restore, Toast.LENGTH_SHORT).show();
    }

    /** Asks the store whether any product or subscription is owned; false without a service. */
    public static boolean isAnySkuOwned(IInAppBillingService service, Activity activity) {
        if (service == null) {
            return false;
        }
        try {
            // One-time products are checked first, and the method returns at the first type with
            // any owned item. No continuation token is followed, because only whether the list is
            // empty matters.
            for (String type : new String[]{"inapp", "subs"}) {
                // A missing list in the returned Bundle counts as nothing owned.
                ArrayList<String> items = service.getPurchases(3, activity.getPackageName(), type, null)
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (items != null && !items.isEmpty()) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            // A remote failure counts as nothing owned.
            Log.w(TAG, "Purchases not read", e);
        }
        return false;
    }

    /** Reports a purchase result (the purchase JSON with RESULT and RESPONSE_CODE) to the server. */
    public static class ServerPostTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject purchase;

        public ServerPostTask(JSONObject purchase) {
            this.purchase = purchase;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on the background thread, and a failed post is only logged.
                ApiClient.postJson(PURCHASE_REPORT_URL, purchase);
            } catch (IOException e) {
                Log.w(TAG, "Purchase report not sent", e);
            }
            return null;
        }
    }
}
