/*
 * Dialog that shows the app's version, its license or trial state, and buttons for subscription,
 * tutorial, contact, help and change log. onCreateView fills the views and wires each button to
 * its own AboutClickListener, which receives this fragment and an action code from 0 to 4.
 * getCarDockAppName reports which app handles the car-dock main intent, as "label - package".
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.billing.SubscriptionBilling;

import app.carhome.support.AboutClickListener;

public class AboutFragment extends DialogFragment {
    /**
     * Resolves the default activity for ACTION_MAIN with CATEGORY_CAR_DOCK. Any failure is
     * swallowed, including when no activity matches and resolveActivity returns null. In that case
     * the label is empty, and the result is " - " followed by whatever package name had been read,
     * or just " - " when none was.
     */
    public final String getCarDockAppName() {
        String label = "";
        String packageName = "";
        String appLabel;

        try {
            Intent filter = new Intent(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_CAR_DOCK);
            PackageManager pm = getActivity().getPackageManager();
            ResolveInfo ri = pm.resolveActivity(filter,
                    PackageManager.MATCH_DEFAULT_ONLY);
            packageName = ri.activityInfo.packageName;
            appLabel = ri.activityInfo.applicationInfo.loadLabel(pm)
                    .toString();

        } catch (Exception e) {
            appLabel = "";
        }

        if (appLabel != null) {
            label = appLabel;
        }

        return packageName != null ? label + " - " + packageName : label;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.about_dialog, container);

        getDialog().setTitle("About: CarHome Ultra");
        TextView versionTextView = (TextView) root.findViewById(R.id.versionTxt);
        TextView licenseStatusTextView = (TextView) root.findViewById(R.id.licenseStatusTxt);
        Button subscriptionBtn = (Button) root.findViewById(R.id.btnSubscription);
        Button tutorialBtn = (Button) root.findViewById(R.id.tutorialBtn);
        Button contactBtn = (Button) root.findViewById(R.id.contactBtn);
        Button helpBtn = (Button) root.findViewById(R.id.helpBtn);
        Button changeLogBtn = (Button) root.findViewById(R.id.changeLogBtn);
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pinfo;

        try {
            // The version name comes from the fixed package name "zennevik.carhome". If that
            // package is not found, the version text stays as the layout defines it.
            pinfo = pm.getPackageInfo("zennevik.carhome",
                    PackageManager.GET_META_DATA);
            versionTextView.setText(String.format(getActivity().getResources().getString(R.string.carHomeUltraVersion), new Object[]
                    {pinfo.versionName}));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A full license takes precedence over a subscription; only when neither holds are the
        // trial days shown.
        if (CarHome.licensed) {
            licenseStatusTextView.setText(R.string.licenseStatusValid);
        } else if (SubscriptionBilling.isSubscribed()) {
            licenseStatusTextView.setText(R.string.subscription_valid);
        } else {
            // Whole days since trialStartTime (86400000 ms each, rounded down) are subtracted from
            // 30. Example: 10.5 days elapsed gives deltaDays 10 and shows 20. From day 30 on, the
            // number shown is zero or below.
            long deltaDays = (System.currentTimeMillis() - CarHome.trialStartTime) / 86400000;
            licenseStatusTextView.setText(String.format(
                    getActivity().getResources().getString(R.string.trialDaysRemaining),
                    new Object[] { 30 - deltaDays }));
        }

        // Each button gets its own listener with this fragment and a distinct code: 0 for
        // subscription, 1 tutorial, 2 contact, 3 help, 4 change log.
        AboutClickListener subscriptionListener = new AboutClickListener(this, 0);
        subscriptionBtn.setOnClickListener(subscriptionListener);

        AboutClickListener tutorialListener = new AboutClickListener(this, 1);
        tutorialBtn.setOnClickListener(tutorialListener);

        AboutClickListener contactListener = new AboutClickListener(this, 2);
        contactBtn.setOnClickListener(contactListener);

        AboutClickListener helpListener = new AboutClickListener(this, 3);
        helpBtn.setOnClickListener(helpListener);

        AboutClickListener changeLogListener = new AboutClickListener(this, 4);
        changeLogBtn.setOnClickListener(changeLogListener);

        return root;
    }
}
