/*
 * Builds the subscription dialog from a layout in one of two modes. For a subscriber it shows a
 * manage link and a close button and hides the plan buttons. Otherwise it states either that the
 * trial is over or how many trial days remain, and it shows monthly and yearly buttons priced from
 * the app's shared SubscriptionBilling, hiding any plan whose details are still missing after a
 * fetch attempt. Each clickable view gets a SubscriptionClickListener marked with a code, and
 * onResume reports the screen under a name that depends on trialOver.
 */
package zennevik.subscription;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.SubscriptionBilling;
import app.billing.SubscriptionClickListener;

import zennevik.carhome.CarHome;
import zennevik.carhome.CarHomeApplication;
import zennevik.carhome.R;

public class SubscriptionDialogFragment extends DialogFragment {
    /**
     * Chooses the trial-over wording and the screen name sent in onResume; onCreateView reads it,
     * so it must be set before the view is built.
     */
    public boolean trialOver = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.subscriptiondialog, container);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView status = root.findViewById(R.id.txtSubscriptionMessage);
        TextView manageSubs = root.findViewById(R.id.txtManageSubscriptions);
        TextView monthly = root.findViewById(R.id.txtMonthly);
        TextView yearly = root.findViewById(R.id.txtYearly);
        TextView noThanks = root.findViewById(R.id.txtNoThanks);
        // The code passed with this fragment tells the listener which control was tapped: 0 here,
        // 1 for manage, 2 for monthly and 3 for yearly.
        noThanks.setOnClickListener(new SubscriptionClickListener(this, 0));
        if (SubscriptionBilling.isSubscribed()) {
            manageSubs.setVisibility(View.VISIBLE);
            monthly.setVisibility(View.GONE);
            // Yearly is made INVISIBLE rather than GONE, so it keeps its space in the layout while
            // hidden.
            yearly.setVisibility(View.INVISIBLE);
            noThanks.setText(R.string.close);
            manageSubs.setOnClickListener(new SubscriptionClickListener(this, 1));
            status.setText(R.string.current_subs_message);

            // Subscribers return here and skip loading prices.
            return root;
        }

        if (trialOver) {
            status.setText(R.string.no_subs_message);
        }
        else {
            // daysRemaining comes from the running CarHome instance; a value of 5, for example,
            // gives "Subscription required in 5 days".
            status.setText("Subscription required in " + CarHome.getInstance().daysRemaining + " days");
        }
        manageSubs.setVisibility(View.GONE);
        monthly.setVisibility(View.VISIBLE);
        yearly.setVisibility(View.VISIBLE);

        SubscriptionBilling subscriptionBilling = CarHome.getInstance().subscriptions;
        // Details are fetched only when missing. The null check that follows decides whether the
        // monthly button is shown, so if the fetch has not filled the field by then, the button is
        // hidden.
        if (subscriptionBilling.monthly == null) {
            subscriptionBilling.fetchDetails();
        }
        if (subscriptionBilling.monthly != null) {
            Resources resources = getResources();
            SubscriptionBilling subscriptions = CarHome.getInstance().subscriptions;
            if (subscriptions.monthly == null) {
                subscriptions.fetchDetails();
            }
            // The formatted text takes the monthly plan's formatted price as its argument.
            monthly.setText(resources.getString(R.string.monthly_sub, subscriptions.monthly.getFormattedPrice()));
            monthly.setOnClickListener(new SubscriptionClickListener(this, 2));
        }
        else {
            monthly.setVisibility(View.GONE);
        }

        // The yearly plan follows the same pattern, re-reading the shared billing object after the
        // monthly fetch.
        subscriptionBilling = CarHome.getInstance().subscriptions;
        if (subscriptionBilling.yearly == null) {
            subscriptionBilling.fetchDetails();
        }
        if (subscriptionBilling.yearly != null) {
            Resources resources = getResources();
            SubscriptionBilling subscriptions = CarHome.getInstance().subscriptions;
            if (subscriptions.yearly == null) {
                subscriptions.fetchDetails();
            }
            yearly.setText(resources.getString(R.string.yearly_sub, subscriptions.yearly.getFormattedPrice()));
            yearly.setOnClickListener(new SubscriptionClickListener(this, 3));
        }
        else {
            yearly.setVisibility(View.GONE);
        }

        // When both plans are hidden, no price loaded, and this message replaces the status text
        // set above.
        if (yearly.getVisibility() == View.GONE && monthly.getVisibility() == View.GONE) {
            status.setText("Subscription data currently unavailable.");
        }

        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tracking happens on each resume, not only on first display.
        if (trialOver) {
            CarHomeApplication app = (CarHomeApplication) getActivity().getApplicationContext();
            app.trackScreen("/SubscriptionDialog (trial over)", this.getClass().getName());
        }
        else {
            CarHomeApplication app = (CarHomeApplication) getActivity().getApplicationContext();
            app.trackScreen("/SubscriptionDialog", this.getClass().getName());
        }
    }
}
