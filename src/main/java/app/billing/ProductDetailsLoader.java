package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection listener of SubscriptionBilling's client: once connected it queries the subscription's
 * product details and the user's purchases. A fresh loader receives the product details.
 */
public final class ProductDetailsLoader implements BillingClientStateListener, ProductDetailsResponseListener {

    public final SubscriptionBilling owner;

    public ProductDetailsLoader(SubscriptionBilling owner) {
        this.owner = owner;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Nothing is queried unless the response code is 0 (OK). Any other value leaves both
        // product details and purchases untouched.
        if(billingResult.getResponseCode() == 0) {

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(SubscriptionBilling.productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            ArrayList products = new ArrayList(1);
            products.add(product);

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            BillingClient billingClient = owner.billingClient;
            // a fresh loader receives the product details result
            ProductDetailsLoader listener = new ProductDetailsLoader(owner);
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);

            // The purchase query starts right after the details query is scheduled. It does
            // not wait for that query's result.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), owner);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // SubscriptionBilling.fetchDetails connects again when details are still missing.
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        Log.d("UC_Lite", "product details");

        // productDetails is replaced only on success. A failed query keeps the previous list.
        if(billingResult.getResponseCode() == 0){
            owner.productDetails = productDetailsList;
        }

    }
}
