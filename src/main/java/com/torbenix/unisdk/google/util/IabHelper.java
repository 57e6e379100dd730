/*
 * One async operation runs at a time, guarded by mAsyncInProgress: queryInventoryAsync and
 * consumeAsync clear it inside their posted runnable, while launchPurchaseFlow leaves it set until
 * handleActivityResult, or a refused buy request, clears it. startSetup must have succeeded before
 * any of those, and dispose ends the helper for good. Results carry either a store response code
 * passed through or one of the negative IABHELPER_ codes for failures found here. The posted work
 * runs on the main looper's thread, but launchPurchaseFlow calls the service on the caller's
 * thread.
 */
package com.torbenix.unisdk.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The client of the Play Store's in-app billing service (API 3, "inapp" items). Setup binds the
 * service and checks billing support; the async calls run on the main looper and report to their
 * listeners, one at a time. Every purchase, bought or owned, must carry a SHA1withRSA signature
 * that verifies against the app's base64 X.509 public key, or it is not reported.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * The store's success code, reused for local successes so every result compares against one
     * value.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = IInAppBillingService.RESULT_OK;
    /**
     * Also the default when a reply lacks a response code, so a missing code counts as a failure.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is started (or the helper disposed) while another runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, so the helper never holds on to an Activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * All posted work runs on the main thread, one runnable after another.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Together with mPurchaseListener, marks the purchase flow that handleActivityResult may
     * finish.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Throws only once setup has succeeded; after a failed setup, calling again is allowed.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // Posted, so the listener is called later on the main thread, never from within startSetup
        // itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dispose before the runnable runs cancels setup silently; the listener is never
                // called.
                if (mDisposed) {
                    return;
                }
                // A null binding means billing is unavailable on this device.
                mService = InAppBillingService.bind(mContext);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // Setup stays undone, so later operations fail checkSetupDone.
                    mService = null;
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Lists the owned "inapp" purchases whose signatures verify. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Set on the caller's thread before posting, so a second operation requested meanwhile
        // throws instead of queuing.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = queryPurchases(inv);
                // Cleared before the callback, so the listener may start the next operation, such
                // as a consume, right away.
                flagEndAsync();
                if (!mDisposed) {
                    listener.onQueryInventoryFinished(result, inv);
                }
            }
        });
    }

    private IabResult queryPurchases(Inventory inv) {
        // Null asks for the first page; each reply's continuation token asks for the next, so two
        // pages mean two getPurchases calls.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(IInAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
            // Data and signatures pair by index, so unequal lengths fail the whole query.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items response lacks purchase data or signatures.");
            }
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is left out; the rest of the page is still
                // read.
                if (!verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    LogUtil.e(TAG, "Purchase signature verification FAILED, skipped: " + data.get(i));
                    continue;
                }
                try {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    // Aborts the query, but purchases added from earlier entries stay in inv,
                    // which the listener still receives.
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
            continueToken = owned.getString(IInAppBillingService.INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts the store's purchase screen for act's result under requestCode; the result must be
     * handed to handleActivityResult. A refused buy request is reported at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Stays set after the purchase screen starts; only handleActivityResult clears it, so no
        // other operation can begin until the result arrives.
        flagStartAsync("launchPurchaseFlow");
        // Called on the caller's thread, not posted.
        Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(IInAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        Intent buyIntent = buy.getParcelable(IInAppBillingService.BUY_INTENT);
        // A refused request clears the flag and reports at once, from within this call, with a
        // null purchase.
        if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
            return;
        }
        // Stored only once the screen is about to start, so a refused request leaves no pending
        // flow.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Turns the purchase screen's result into a Purchase, verified against the public key, for the
     * pending purchase listener. Returns false when requestCode is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before checkNotDisposed, so after dispose, which clears the listener, results
        // are declined with false rather than an exception.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so each flow reports once and the listener may start a new
        // flow.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as -1002.
        int response = data.getIntExtra(IInAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // Example: resultCode RESULT_CANCELED with a store code of OK reports -1005, user
            // cancelled; a store error code is reported unchanged whatever resultCode is.
            int code = response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_USER_CANCELLED : response;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(IInAppBillingService.INAPP_DATA_SIGNATURE);
        Purchase purchase;
        try {
            // Missing data takes the parse-failure path, reported as -1002.
            if (purchaseData == null) {
                throw new JSONException("no purchase data");
            }
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // Parsing comes first, so a failed check still hands the parsed purchase to the listener,
        // with -1003 rather than OK; callers must look at the result code.
        if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Nothing is sent to the store without a token; the result is -1007.
                if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "No purchase token to consume.");
                } else {
                    // The store's code is passed through as the result code.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                }
                // Cleared before the callback, as in queryInventoryAsync.
                flagEndAsync();
                if (!mDisposed) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /** Releases the service; not while an async operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        // Throws while any operation is pending, including a purchase flow still awaiting its
        // activity result.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        mSetupDone = false;
        // Permanent: later setup and operations throw IllegalStateException, and
        // handleActivityResult returns false.
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        // The name only feeds the error messages.
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /** SHA1withRSA check of signedData's signature against the base64 X.509 RSA public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails at once without any crypto.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON exactly as the store sent it, so
            // the string must be checked as received, not re-serialized.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "signature check failed: " + e);
            return false;
        }
    }
}
