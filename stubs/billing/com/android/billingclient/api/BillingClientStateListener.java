/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 6.x), which is not served
 * here. Only the members the app calls, with their public names. It answers as Play would for a
 * user who has paid nothing: no purchases, and the product details the stand-in holds
 * (BillingClient.HELD_PRODUCTS). Only a test's own call (BillingClient.setTestPurchases) sets
 * a purchase.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
