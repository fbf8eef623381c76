/*
 * Runs one query per item type off the main thread, subscriptions first and then one-time
 * products, and stores each returned JSON entry's price with BillingHelper.savePrice under its
 * productId. onPostExecute then signals the callback whether or not any price arrived. Both
 * queries share one try block, so a failure in the subscription query skips the product query too.
 */
package com.km.inapppurchase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the prices of the app's products and subscriptions from the billing service, keeps them
 * for BillingHelper.getPriceInfo, then calls back on the main thread.
 */
public class SkuDetailsTask extends AsyncTask<Void, Void, Void> {
    public interface SkuDetailsCallback {
        void onSkuDetailsLoaded();
    }

    private final Context context;
    private final IInAppBillingService service;
    private final SkuDetailsCallback callback;

    public SkuDetailsTask(Context context, IInAppBillingService service, SkuDetailsCallback callback) {
        // Keeping the application context means a running task holds no reference to an activity
        // that may be destroyed meanwhile.
        this.context = context.getApplicationContext();
        this.service = service;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With no bound service nothing is loaded, yet onPostExecute still fires the callback.
        if (service != null) {
            try {
                loadPrices("subs", BillingHelper.SUBSCRIPTIONS);
                loadPrices("inapp", BillingHelper.PRODUCTS);
            } catch (RemoteException | JSONException e) {
                Log.w("SkuDetailsTask", "Prices not loaded", e);
            }
        }
        return null;
    }

    private void loadPrices(String type, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // A fresh ArrayList is built because putStringArrayList takes only an ArrayList, whatever
        // List the caller keeps.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        // 3 is the billing API version the service is asked to speak; an error answer carries no
        // DETAILS_LIST, giving null here.
        ArrayList<String> details = service.getSkuDetails(3, context.getPackageName(), type, query)
                .getStringArrayList("DETAILS_LIST");
        if (details == null) {
            return; // the store answered an error
        }
        for (String detail : details) {
            JSONObject sku = new JSONObject(detail);
            // An entry missing productId or price throws JSONException, which stops this list and
            // any later query.
            BillingHelper.savePrice(context, sku.getString("productId"), sku.getString("price"));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread, so the callback may touch views.
        callback.onSkuDetailsLoaded();
    }
}
