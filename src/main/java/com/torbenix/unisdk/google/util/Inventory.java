/*
 * Keeps owned purchases keyed by SKU in insertion order. IabHelper fills it through the
 * package-private constructor and addPurchase, and callers read it back by SKU or list the SKUs of
 * one item type.
 */
package com.torbenix.unisdk.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases found by IabHelper.queryInventoryAsync, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase p) {
        // A second purchase with the same SKU replaces the first, and the map keeps the first
        // one's place in iteration order.
        mPurchaseMap.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        // Returns null for a SKU that is not owned.
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            // Each item type must be non-null, since equals is called on it.
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }
}
