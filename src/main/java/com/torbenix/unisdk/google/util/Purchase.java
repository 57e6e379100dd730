/*
 * Holds one purchase record. It keeps the raw JSON and signature exactly as given, and parses the
 * JSON once in the constructor to read the package name, product id and token.
 */
package com.torbenix.unisdk.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON it signed and that signature.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mPackageName;
    private final String mSku;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // The unparsed text is kept so that the signature can be checked against the exact bytes
        // that were signed.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON makes the constructor throw JSONException, so no half-built Purchase
        // exists.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing key, so a record without productId gets an
        // empty SKU and is filed under that key in Inventory.
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
