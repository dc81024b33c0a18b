/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 6.x), which is not served
 * here. Only the members the app calls, with their public names. It answers as Play would for a
 * user who has paid nothing: no purchases, and the product details the stand-in holds
 * (BillingClient.HELD_PRODUCTS). Only a test's own call (BillingClient.setTestPurchases) sets
 * a purchase.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public final JSONObject json;

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    /** Like Play's: built from the purchase JSON, e.g. {"productIds":["..."],"purchaseState":0}. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /** Play's JSON state 4 is pending; any other value counts as purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }
}
