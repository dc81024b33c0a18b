package app.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.u_2;
import com.google.android.gms.internal.play_billing.h_2;
import com.google.android.gms.internal.play_billing.p_2;

import java.util.ArrayList;
import java.util.HashSet;

import util.UiRunnable;

public final class ProductDetailsLoader {

    public final SubscriptionBilling owner;

    public ProductDetailsLoader(SubscriptionBilling owner) {
        this.owner = owner;
    }

    public void queryProductDetails(BillingResult billingResult) {
        // Nothing is queried unless the result's b field is 0. Any other value leaves both product
        // details and purchases untouched.
        if(billingResult.b == 0) {

            l_2 product = new l_2();
            ArrayList products = new ArrayList(1);
            products.add(product);

            k_2 QueryProductDetailsParams = new k_2();
            // The list holds exactly one entry at this point, so this check always passes.
            if (products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet productTypes = new HashSet();
            int size = products.size();

            // every queried product is a subscription
            for (int i = 0; i < size; ++i) {
                productTypes.add("subs");
            }
            // The set only ever holds "subs", so its size is 1 and this branch is never taken.
            if (productTypes.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            } else {
                QueryProductDetailsParams.a = com.google.android.gms.internal.play_billing.e.o(products);
                k_2 QueryProductDetailsParams2 = new k_2();
                QueryProductDetailsParams2.a = QueryProductDetailsParams.a;
                b_2 billingClient = (b_2) owner.billingClient;
                // a fresh loader receives the product details result
                ProductDetailsLoader listener = new ProductDetailsLoader(owner);
                // On every failure path the listener still gets a call, with an empty list, so the
                // caller always hears back.
                if (!billingClient.a()) {
                    BillingResult BillingResult2 = u_2.j;
                    billingClient.f(s_2.a(2, 7, BillingResult2));
                    listener.onProductDetails(BillingResult2, new ArrayList());
                } else if (!billingClient.p) {
                    p_2.e("BillingClient", "Querying product details is not supported.");
                    BillingResult BillingResult3 = u_2.o;
                    billingClient.f(s_2.a(20, 7, BillingResult3));
                    listener.onProductDetails(BillingResult3, new ArrayList());
                } else if (billingClient.e(new m_2(billingClient, QueryProductDetailsParams2, listener, 0), 30000L, new UiRunnable(10, billingClient, listener), billingClient.b()) == null) {
                    BillingResult failure = billingClient.d();
                    billingClient.f(s_2.a(25, 7, failure));
                    listener.onProductDetails(failure, new ArrayList());
                }

                // The purchase query starts right after the details query is scheduled. It does
                // not wait for that query's result.
                b_2 billingClient1 = (b_2) owner.billingClient;
                if (!billingClient1.a()) {
                    BillingResult BillingResult3 = u_2.j;
                    billingClient1.f(s_2.a(2, 9, BillingResult3));
                    owner.onQueryPurchasesResponse(BillingResult3, h_2.p);
                    return;
                }
                // The literal "subs" is never empty, so this branch is skipped.
                if (TextUtils.isEmpty("subs")) {
                    p_2.e("BillingClient", "Please provide a valid product type.");
                    BillingResult BillingResult4 = u_2.e_2;
                    billingClient1.f(s_2.a(50, 9, BillingResult4));
                    owner.onQueryPurchasesResponse(BillingResult4, h_2.p);
                    return;
                }
                if (billingClient1.e(new com.android.billingclient.api.p_2(0, billingClient1, owner), 30000L, new UiRunnable(9, billingClient1, owner), billingClient1.b()) == null) {
                    BillingResult failure = billingClient1.d();
                    billingClient1.f(s_2.a(25, 9, failure));
                    owner.onQueryPurchasesResponse(failure, h_2.p);
                }
            }
        }
    }

    public void onProductDetails(BillingResult billingResult, ArrayList productDetailsList) {
        Log.d("UC_Lite", "product details");

        // productDetails is replaced only on success. A failed query keeps the previous list.
        if(billingResult.b == 0){
            owner.productDetails = productDetailsList;
        }

    }
}
