/*
 * Checks the billing helper's buy, restore and price paths against in-process IInAppBillingService
 * stubs, with a Robolectric activity as the context that holds the saved flags. The plain Stub
 * offers no buy intent and owns nothing, so each test first shows that such a store, or a null
 * one, changes nothing, then uses a stub that answers with a buy intent or an owned subscription.
 * The price test shows the plain stub still reports prices, which SkuDetailsTask stores for
 * getPriceInfo to read back.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    /**
     * JUnit builds a new test instance per test method, so every test gets its own set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aBuyLaunchesOnlyWhatTheStoreOffers() {
        // A store whose buy bundle holds no intent and a null store must both launch nothing and
        // leave both flags false.
        BillingHelper.startPurchase(new IInAppBillingService.Stub(), activity, "textoverphoto.subscription.weekly01");
        BillingHelper.startPurchase(null, activity, "textoverphoto.subscription.weekly01");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(BillingHelper.isPremiumOrRewarded(activity));
        assertFalse(BillingHelper.isPurchased(activity));

        // The buy flow only needs to be a PendingIntent the helper can hand to the activity;
        // recent Android versions require a mutability flag on it.
        final PendingIntent buyFlow = PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        IInAppBillingService offering = new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = new Bundle();
                // Response code 0 together with a BUY_INTENT is the one answer under which the
                // helper launches anything here.
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", buyFlow);
                return answer;
            }
        };
        BillingHelper.startPurchase(offering, activity, "textoverphoto.onetime02");
        // The shadow records startIntentSenderForResult calls, so a non-null request carrying 2001
        // proves the flow was launched.
        assertEquals(2001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void restoreSetsPremiumOnlyWhenTheStoreOwnsAProduct() {
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        // Restoring from a null store or from one that owns nothing must leave premium off.
        BillingHelper.restorePurchases(null, activity);
        BillingHelper.restorePurchases(store, activity);
        assertFalse(BillingHelper.isPremiumOrRewarded(activity));

        // own() marks the subscription as owned in the stub; isAnySkuOwned sees it through
        // asInterface, and a restore then saves the purchase flag.
        store.own("subs", "textoverphoto.subscription.weekly01");
        assertTrue(BillingHelper.isAnySkuOwned(IInAppBillingService.Stub.asInterface(store), activity));
        BillingHelper.restorePurchases(store, activity);
        assertTrue(BillingHelper.isPurchased(activity));
        // Clearing the saved flag turns isPremiumOrRewarded off again, so that method follows the
        // flag the restore wrote.
        BillingHelper.saveInAppPurchaseFlag(activity, false);
        assertFalse(BillingHelper.isPremiumOrRewarded(activity));
    }

    @Test
    public void pricesComeFromTheStore() throws Exception {
        // A one-element array lets the callback lambda record that it ran.
        final boolean[] loaded = {false};
        // get() blocks until the background work ends; the callback is posted to the main looper,
        // which is why the looper is idled before the check.
        new SkuDetailsTask(activity, new IInAppBillingService.Stub(), () -> loaded[0] = true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        // Each SKU's price is saved under its own name and read back from the activity's storage.
        assertEquals("$0.99", BillingHelper.getPriceInfo(activity, "textoverphoto.subsription.onetime01"));
        assertEquals("$0.99", BillingHelper.getPriceInfo(activity, "textoverphoto.onetime02"));
    }
}
