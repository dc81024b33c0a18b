/*
 * Robolectric tests of the subscription dialog shown by CarHome after the first run, backed by a
 * billing client whose purchases come from a static list. Each test first sets that list (or
 * leaves it empty) and then starts CarHome. The @After step empties the list again so no purchase
 * carries over into the next test.
 */
package zennevik.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.billing.SubscriptionBilling;
import zennevik.carhome.CarHome;
import zennevik.carhome.FirstRunTest;
import zennevik.carhome.R;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void noPurchases() {
        BillingClient.setTestPurchases(Collections.<Purchase>emptyList());
    }

    /**
     * Prepares accepted first-run prefs with the given trial-days value, then starts CarHome. With
     * 10, the dialog says 20 days remain; with 31, the trial counts as over.
     */
    static CarHome startAfterFirstRun(int trialDays) {
        FirstRunTest.acceptedPrefs(trialDays);
        return FirstRunTest.startRefused();
    }

    /**
     * Reads a TextView's text from the dialog's inflated view, so the dialog must already have a
     * view.
     */
    static String text(SubscriptionDialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidTrialOffersMonthlyAndYearlyWithDaysRemaining() {
        CarHome home = startAfterFirstRun(10);
        assertFalse(SubscriptionBilling.isSubscribed());
        // While the trial still runs, no dialog is shown until the about screen is dismissed.
        assertNull(home.getFragmentManager().findFragmentByTag("version_dialog"));
        home.onAboutDismissed();
        // Idles the main looper so the queued fragment transaction is committed before
        // findFragmentByTag runs.
        ShadowLooper.idleMainLooper();
        SubscriptionDialogFragment dialog = (SubscriptionDialogFragment) home.getFragmentManager().findFragmentByTag("version_dialog");
        assertEquals("Subscription required in 20 days", text(dialog, R.id.txtSubscriptionMessage));
        // The monthly and yearly prices, $1.99 and $14.99, are the formatted prices of the two
        // offers in BillingClient.HELD_PRODUCTS.
        assertEquals("Monthly subscription: $1.99", text(dialog, R.id.txtMonthly));
        assertEquals("Yearly subscription: $14.99", text(dialog, R.id.txtYearly));
    }

    @Test
    public void expiredTrialOffersTheSubscriptionAndDecliningCloses() {
        CarHome home = startAfterFirstRun(31);
        SubscriptionDialogFragment dialog = (SubscriptionDialogFragment) home.getFragmentManager().findFragmentByTag("version_dialog");
        // Once the trial has ended, the dialog is already present at start, without
        // onAboutDismissed.
        assertTrue(dialog.trialOver);
        assertEquals(home.getString(R.string.no_subs_message), text(dialog, R.id.txtSubscriptionMessage));
        dialog.getView().findViewById(R.id.txtNoThanks).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void purchasedSubscriptionCountsAsSubscribedAfterTheTrial() throws Exception {
        // Purchase.getPurchaseState maps every JSON state except 4 to PURCHASED, so state 0 counts
        // as bought. The product id matches the one held product.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"carhome_ultra_subscription\"],\"purchaseState\":0}", "")));
        CarHome home = startAfterFirstRun(31);
        assertTrue(SubscriptionBilling.isSubscribed());
        assertNull(home.getFragmentManager().findFragmentByTag("version_dialog"));
        assertFalse(home.isFinishing());
        home.onAboutDismissed();
        ShadowLooper.idleMainLooper();
        SubscriptionDialogFragment dialog = (SubscriptionDialogFragment) home.getFragmentManager().findFragmentByTag("version_dialog");
        // For a subscriber, the dialog still opens after the about screen, and the
        // manage-subscriptions link is visible.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.txtManageSubscriptions).getVisibility());
    }
}
