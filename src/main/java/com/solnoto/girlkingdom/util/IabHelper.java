/*
 * Binds to the Play Store billing service and wraps its version 3 calls for in-app products.
 * startSetup binds to the service and checks support. After that, launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync each become the single operation in progress, which
 * flagStartAsync and flagEndAsync track in mAsyncOperation. A purchase ends when the caller passes
 * the activity's result to handleActivityResult. Inventory queries and consumes run on a new
 * thread and post their listener back through mMainHandler. Replies from the service arrive as
 * Bundles, which become Purchase, SkuDetails, Inventory and IabResult values, and dispose unbinds
 * so that every later operation throws.
 */
package com.solnoto.girlkingdom.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks in-app billing version 3 to the Play Store's billing service. One asynchronous operation
 * runs at a time; listeners are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes belong to the helper and stay apart from the service's non-negative response
     * codes, so IabResult.isSuccess, which accepts only 0, treats every one of them as a failure.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    /**
     * Background threads post their results through this handler, so query and consume listeners
     * run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set only by a connection whose isBillingSupported answered 0, and every operation started
     * through flagStartAsync requires it.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    /** The asynchronous operation in progress, or null. */
    private String mAsyncOperation;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code of the last launched purchase; handleActivityResult ignores results that carry
     * any other code.
     */
    private int mRequestCode;
    /**
     * Non-null only while a launched purchase waits for its activity result; it is set on a
     * successful launch and cleared by every failure path, by handleActivityResult and by dispose.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context, so binding and package-name lookups do not hold on to an
        // activity passed in.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        // Setup finishes asynchronously: the listener is called from onServiceConnected, and from
        // startSetup only when the bind fails at once.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped without calling the listener.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starts as billing-unavailable, so a null interface from asInterface reports code
                // 3 rather than success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any answer other than 0, including -1001 after a remote exception, leaves setup
                // undone, so later operations throw IllegalStateException.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing setup: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing v3 is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the com.android.vending package, so only that package's
        // service can answer this action.
        intent.setPackage("com.android.vending");
        // When bindService returns false no connection will ever come, so the listener is told
        // here, synchronously, and the connection is dropped so that dispose does not unbind it.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        // Unbinds only when startSetup reached a successful bindService; mDisposed then turns away
        // any late connection callback and every later checkNotDisposed.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation);
    }

    /**
     * Synchronized because worker threads call flagEndAsync; checking and setting mAsyncOperation
     * together makes a second start throw instead of running alongside the first.
     */
    private synchronized void flagStartAsync(String operation) {
        checkNotDisposed();
        checkSetupDone(operation);
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Asks for the purchase of one product. The store's purchase screen answers through the
     * activity's onActivityResult, which hands the result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        // After a successful launch the flag stays set until handleActivityResult clears it, so no
        // other operation can start until the purchase screen's result is handed over.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData goes in getBuyIntent's last argument, the developer payload, which
            // Purchase reads from the purchase JSON as developerPayload.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Both are stored before the screen opens, so handleActivityResult can match the
                // result when it comes back.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path ends the operation and drops the listener before reporting, so the
        // listener may start another operation at once.
        flagEndAsync();
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Reads the purchase screen's answer; false when the request code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: mRequestCode keeps its value after a flow ends, so the request
        // code alone would also match results that no pending purchase expects.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Listener and flag are cleared before any callback, so the listener can call consumeAsync
        // or launch another purchase immediately.
        mPurchaseListener = null;
        flagEndAsync();
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0, so an OK result whose intent lacks the code goes on
        // to be parsed as a purchase.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            // The purchase JSON and signature are kept as given; malformed JSON leads to the -1002
            // result below.
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases and, when asked, the details of the owned and the given products.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        // Each query gets its own thread for the remote calls, and only the listener call is
        // posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                // The flag is cleared on the worker before posting, so another operation may start
                // before the listener has run.
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the listener gets null rather than a partly filled inventory.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inventory in two steps: owned purchases from getPurchases, then, if asked, details for
     * the owned SKUs plus moreSkus in one getSkuDetails call; the first non-zero response code
     * stops it and becomes the result.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        String pkg = mContext.getPackageName();
        try {
            Bundle owned = mService.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read by the same index: the signature at i belongs to the purchase
            // data at i.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            if (querySkuDetails) {
                // Example: owned [a] and moreSkus [a, b] give the query list [a, b]; a duplicate
                // is skipped so each SKU is asked for once.
                ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus(ITEM_TYPE_INAPP));
                for (String sku : moreSkus) {
                    if (!skus.contains(sku)) skus.add(sku);
                }
                // With nothing owned and an empty moreSkus the details call is skipped, and the
                // result is still success.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = mService.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                    response = details.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                    }
                    // Inventory keys details by productId, so a product listed twice keeps the
                    // last entry.
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                    }
                }
            }
            logDebug("Inventory: " + inventory.getAllPurchases().size() + " owned, " + inventory.getSkus().size() + " products");
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Consumes an owned purchase by its token, so that the product can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult consumed;
                try {
                    // The token read from the purchase JSON names what to consume, and the
                    // service's response code is passed through unchanged as the result.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    consumed = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
                            : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    consumed = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
                final IabResult result = consumed;
                flagEndAsync();
                logDebug(result.toString());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }
}
