/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 6.x), which is not served
 * here. Only the members the app calls, with their public names. It answers as Play would for a
 * user who has paid nothing: no purchases, and the product details the stand-in holds
 * (BillingClient.HELD_PRODUCTS). Only a test's own call (BillingClient.setTestPurchases) sets
 * a purchase.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    public final String productId;
    public final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.offers = offers;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        public final String basePlanId;
        public final String offerToken;
        public final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, String formattedPrice) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            // Always one pricing phase; Play can list several, such as a free trial before the
            // base price.
            this.pricingPhases = new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)));
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        public final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        public final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
