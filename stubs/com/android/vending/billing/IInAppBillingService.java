/*
 * Fixed replies: the store holds nothing unless own() is called, buying always fails, and SKU
 * details are made up.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for Google Play's in-app billing service (API 3; on a device an AIDL interface of this
 * name, reached by binding "com.android.vending.billing.InAppBillingService.BIND"). No store can
 * be reached here, so {@link Stub} answers as a store where nothing was bought: it owns nothing,
 * refuses every buy with BILLING_UNAVAILABLE, and lists every asked SKU at one price. Only a
 * test's own call to {@link Stub#own} makes it own a product.
 */
public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int BILLING_UNAVAILABLE = 3;
        /** Owned SKU to its type ("inapp" or "subs"). */
        private final HashMap<String, String> owned = new HashMap<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when none is bound. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // A generated AIDL interface would wrap a remote binder in a proxy; this cast returns
            // null for any binder that is not a local Stub.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        /** For tests only: the store owns the product of this type from now on. */
        public void own(String type, String sku) {
            owned.put(sku, type);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // Every SKU gets the same fixed price, and apiVersion and packageName are
                    // ignored, unlike the store, which answers with each product's own listing.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99").toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // The store would return a buy intent; here every purchase is refused, whatever the
            // arguments.
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            for (String sku : owned.keySet()) {
                if (owned.get(sku).equals(type)) {
                    items.add(sku);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // Only the SKU list is filled; the store also returns purchase data, signatures and a
            // continuation token, which this stub omits and never pages.
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            return answer;
        }
    }
}
