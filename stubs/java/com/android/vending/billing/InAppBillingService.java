// Stand-in for the Play Store's in-app billing service. It is reachable (bind) only while the Play
// Store package is installed and answers UNPAID: nothing is owned and every purchase comes back
// cancelled. install() is a hook for tests, which may plug in a store of their own; owned items a
// store records through addOwned are listed by getPurchases and removed by consumePurchase.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService implements IInAppBillingService {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /** Extras of the purchase screen's intent. */
    public static final String EXTRA_PACKAGE = "packageName";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PAYLOAD = "developerPayload";

    private static InAppBillingService sStore = new InAppBillingService();

    /** purchase token -> {sku, purchase JSON, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /** The store's billing service, or null when the Play Store is not installed. */
    public static IInAppBillingService bind(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return sStore;
    }

    /** Replaces the store; null puts back the unpaid one. */
    public static void install(InAppBillingService store) {
        sStore = store != null ? store : new InAppBillingService();
    }

    static InAppBillingService current() {
        return sStore;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            b.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
            return b;
        }
        for (String[] item : owned.values()) {
            if (item[0].equals(sku)) {
                b.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                return b;
            }
        }
        Intent screen = new Intent().setClassName(packageName, PurchaseActivity.class.getName())
                .putExtra(EXTRA_PACKAGE, packageName).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_PAYLOAD, developerPayload);
        b.putInt(RESPONSE_CODE, RESULT_OK);
        b.putParcelable(BUY_INTENT, screen);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        int supported = isBillingSupported(apiVersion, packageName, type);
        b.putInt(RESPONSE_CODE, supported);
        if (supported != RESULT_OK) {
            return b;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] item : owned.values()) {
            skus.add(item[0]);
            data.add(item[1]);
            signatures.add(item[2]);
        }
        b.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        b.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        b.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * What the purchase screen returns: RESPONSE_CODE and, when it is RESULT_OK,
     * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. This store takes no payment.
     */
    protected Bundle purchase(String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return b;
    }

    protected final void addOwned(String sku, String purchaseToken, String purchaseData, String signature) {
        owned.put(purchaseToken, new String[]{sku, purchaseData, signature});
    }
}
