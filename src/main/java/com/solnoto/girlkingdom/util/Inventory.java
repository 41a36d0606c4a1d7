/*
 * Collects what an inventory query finds in two insertion-ordered maps keyed by product id, one of
 * SkuDetails and one of Purchase, which only code in this package can add to. A second entry with
 * the same id replaces the first but keeps the first one's position. The list getters return fresh
 * copies, and the lookups return null for an unknown id.
 */
package com.solnoto.girlkingdom.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and owned purchases that one inventory query found, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<String> getSkus() {
        return new ArrayList<String>(mSkuMap.keySet());
    }

    /**
     * Filters by the item type each entry was built with, not by anything in its JSON.
     */
    public List<String> getSkus(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (SkuDetails details : mSkuMap.values()) {
            if (details.getItemType().equals(itemType)) skus.add(details.getSku());
        }
        return skus;
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : mPurchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) skus.add(purchase.getSku());
        }
        return skus;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
