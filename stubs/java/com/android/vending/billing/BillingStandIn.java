/*
 * Stand-in for the Play Store's in-app billing service, which can't be had here. It logs what it
 * is given (tag "BillingStandIn") and answers unpaid: a buy request is refused as not paid (user
 * canceled). Only a test's own call gives it products and owned purchases, or makes its next buy
 * succeed; then the buy intent carries the answer that the store's purchase screen returns.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "BillingStandIn";
    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<>();
    /** Owned purchases' JSON by purchase token. */
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
    private boolean mPayNext;
    private int mOrders;

    public BillingStandIn(Context context) {
        mContext = context;
    }

    /** For a test: the store sells this product at this price. */
    public synchronized void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    /** For a test: the user owns this product, bought with this order id and payload. */
    public synchronized void addOwned(String sku, String orderId, String payload) {
        own(sku, orderId, payload);
    }

    /** For a test: the next buy is paid. */
    public synchronized void payNext() {
        mPayNext = true;
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject own(String sku, String orderId, String payload) {
        String token = UUID.randomUUID().toString();
        JSONObject purchase = json("orderId", orderId, "packageName", mContext.getPackageName(), "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", payload,
                "purchaseToken", token);
        mOwned.put(token, purchase);
        return purchase;
    }

    private static Bundle answer(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        // The Play service also answers 0 for "subs" where subscriptions are supported. This stub
        // answers 3 for every type but "inapp".
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.i(TAG, "getSkuDetails " + packageName + " " + type + " " + skus);
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (mPrices.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "price", mPrices.get(sku)).toString());
            }
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + packageName + " " + sku + " " + type + " " + developerPayload);
        if (!mPayNext) {
            // The Play service returns a buy intent and the user's cancel comes back from the
            // purchase screen. This stub answers RESPONSE_CODE 1 at once, with no intent.
            return answer(1);
        }
        mPayNext = false;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", own(sku, "GPA." + ++mOrders, developerPayload).toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
        Bundle bundle = answer(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases " + packageName + " " + type);
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (JSONObject json : mOwned.values()) {
            skus.add(json.optString("productId"));
            data.add(json.toString());
            signatures.add("");
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + packageName + " " + purchaseToken);
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }
}
