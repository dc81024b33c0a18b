/*
 * Each instance is tied to one dialog and one action code fixed at construction, so every button
 * needs its own listener. onClick switches on that code; every branch dismisses the dialog, and
 * all but the store-page branch log the tap through the application object. The purchase branches
 * hand the chosen product id to the billing object held by the CarHome singleton.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import zennevik.carhome.CarHome;
import zennevik.carhome.CarHomeApplication;
import zennevik.subscription.SubscriptionDialogFragment;

/**
 * Handles the buttons of the subscription dialog: 0 declines, 1 opens the Play Store
 * subscription page, 2 buys the monthly plan and any other value buys the yearly plan.
 */
public final class SubscriptionClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final SubscriptionDialogFragment fragment;

    public SubscriptionClickListener(SubscriptionDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {

            case 0:
                final SubscriptionDialogFragment thiss = fragment;
                thiss.dismiss();

                // Only when the trial is over does declining also trigger CarHome's trial-expiry
                // handling, on top of the log entry.
                if(thiss.trialOver){
                    ((CarHomeApplication)thiss.getActivity().getApplicationContext()).logEvent("tapped no subscription - trial over");
                    CarHome.getInstance().onTrialExpired();
                }else{
                    ((CarHomeApplication)thiss.getActivity().getApplicationContext()).logEvent("tapped no subscription");
                }

                return;

            case 1:

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                // The intent is started from the fragment before it is dismissed.
                fragment.startActivity(browserIntent);
                fragment.dismiss();
                return;

            case 2: {
                ((CarHomeApplication)fragment.getActivity().getApplicationContext()).logEvent("tapped monthly");
                // The billing object is shared through CarHome rather than created per tap.
                SubscriptionBilling billing = CarHome.getInstance().subscriptions;
                billing.launchPurchaseFlow(fragment.getActivity(), billing.monthlyProductId);
                fragment.dismiss();

                return;
            }

            // Any code other than 0, 1 or 2, for example 3 or -1, ends up here and buys the yearly
            // plan.
            default: {
                ((CarHomeApplication)fragment.getActivity().getApplicationContext()).logEvent("tapped yearly");
                SubscriptionBilling billing = CarHome.getInstance().subscriptions;
                billing.launchPurchaseFlow(fragment.getActivity(), billing.yearlyProductId);
                fragment.dismiss();
                return;
            }
        }
    }
}
