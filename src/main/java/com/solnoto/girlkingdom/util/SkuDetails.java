/*
 * Reads productId and price from one product's JSON at construction and keeps the JSON string
 * unchanged; missing fields become empty strings, and only malformed JSON throws.
 */
package com.solnoto.girlkingdom.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it, read from its JSON.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mSku = o.optString("productId");
        // Kept as the text found under price, with no parsing into a number.
        mPrice = o.optString("price");
        mJson = json;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getJsonString() {
        return mJson;
    }
}
