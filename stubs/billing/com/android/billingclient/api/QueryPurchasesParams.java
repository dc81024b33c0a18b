/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 6.x), which is not served
 * here. Only the members the app calls, with their public names. It answers as Play would for a
 * user who has paid nothing: no purchases, and the product details the stand-in holds
 * (BillingClient.HELD_PRODUCTS). Only a test's own call (BillingClient.setTestPurchases) sets
 * a purchase.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Play Billing's build throws when no type is set.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
