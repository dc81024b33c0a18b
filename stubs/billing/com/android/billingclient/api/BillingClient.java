/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 6.x), which is not served
 * here. Only the members the app calls, with their public names. It answers as Play would for a
 * user who has paid nothing: no purchases, and the product details the stand-in holds
 * (BillingClient.HELD_PRODUCTS). Only a test's own call (BillingClient.setTestPurchases) sets
 * a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int SERVICE_DISCONNECTED = -1;
    }

    /** The subscription as the stand-in holds it: one product, a monthly and a yearly base plan. */
    public static final List<ProductDetails> HELD_PRODUCTS = Arrays.asList(
            new ProductDetails("carhome_ultra_subscription", Arrays.asList(
                    new ProductDetails.SubscriptionOfferDetails("monthly", "monthly-token", "$1.99"),
                    new ProductDetails.SubscriptionOfferDetails("yearly", "yearly-token", "$14.99"))));

    static List<Purchase> testPurchases = new ArrayList<>();

    /** For tests only: the purchases the next queryPurchasesAsync reports. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    public final PurchasesUpdatedListener listener;
    public boolean ready = false;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and calls back before returning, on the caller's thread; Play Billing
     * connects in the background and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        if (!ready) {
            detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : HELD_PRODUCTS) {
                if (details.getProductId().equals(product.productId) && product.productType.equals(ProductType.SUBS)) {
                    found.add(details);
                }
            }
        }
        detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        if (!ready) {
            purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        // The product type in params is ignored, so every test purchase is reported.
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(testPurchases));
    }

    /** No Play Store here to take a payment. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
