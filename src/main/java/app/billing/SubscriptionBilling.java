package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing for the CarHome Ultra subscription: one subscription product with a monthly and a
 * yearly base plan. Connecting queries the product details and the user's purchases (see
 * ProductDetailsLoader); a purchased subscription makes isSubscribed() true.
 */
public final class SubscriptionBilling implements PurchasesUpdatedListener, PurchasesResponseListener {
    /**
     * Must equal the subscription's product id in Play; each reported purchase is checked for it.
     */
    public static final String productId = "carhome_ultra_subscription";
    /**
     * Base plan ids that fetchDetails compares with getBasePlanId; callers pass them to
     * launchPurchaseFlow.
     */
    public final String monthlyProductId = "monthly";
    public final String yearlyProductId = "yearly";

    // Set from the purchases Play reports, and kept while a query fails.
    public static boolean subscribed = false;

    public final BillingClient billingClient;
    /**
     * Holds ProductDetails elements; it is empty until a product query has answered.
     */
    public List productDetails = new ArrayList();
    // First pricing phase of each base plan, filled by fetchDetails.
    public ProductDetails.PricingPhase monthly;
    public ProductDetails.PricingPhase yearly;

    public SubscriptionBilling(Context context) {
        // The Play library requires enablePendingPurchases for build(). A pending purchase still
        // leaves subscribed false.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new ProductDetailsLoader(this));
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Takes the monthly and yearly prices from the loaded product details; with none loaded yet,
     * connects again, which queries them.
     */
    public void fetchDetails() {
        // The connection answers asynchronously, so this call still finds the list empty and
        // leaves monthly and yearly unset; a later call fills them.
        if (productDetails.isEmpty()) {
            billingClient.startConnection(new ProductDetailsLoader(this));
        }
        for (Object details : productDetails) {
            for (ProductDetails.SubscriptionOfferDetails offer : ((ProductDetails) details).getSubscriptionOfferDetails()) {
                if (offer.getBasePlanId().equals(monthlyProductId)) {
                    // Offers that share a base plan id overwrite each other, so the last one
                    // listed wins. If that offer has a trial, its first phase is the trial.
                    monthly = offer.getPricingPhases().getPricingPhaseList().get(0);
                } else if (offer.getBasePlanId().equals(yearlyProductId)) {
                    yearly = offer.getPricingPhases().getPricingPhaseList().get(0);
                }
            }
        }
    }

    /**
     * Starts Play's purchase screen for the base plan; the result arrives in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String basePlanId) {
        // Nothing happens when the details are not loaded yet or no offer has that base plan id.
        // Only the first matching offer is used.
        for (Object details : productDetails) {
            for (ProductDetails.SubscriptionOfferDetails offer : ((ProductDetails) details).getSubscriptionOfferDetails()) {
                if (offer.getBasePlanId().equals(basePlanId)) {
                    List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                    params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails((ProductDetails) details)
                            .setOfferToken(offer.getOfferToken())
                            .build());
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
                    return;
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On a null list the subscribed flag keeps its value.
        if (purchases != null) {
            // Reuses the query handling, so a completed purchase sets subscribed at once.
            onQueryPurchasesResponse(billingResult, purchases);
        }
    }

    /**
     * Counts as subscribed while a purchased (not pending) subscription is reported.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean found = false;
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    found = true;
                }
            }
            // Assigned after the loop, so an OK answer without the product, or with an empty list,
            // clears the flag.
            subscribed = found;
        }
    }
}
