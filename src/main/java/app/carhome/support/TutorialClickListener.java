/*
 * Handles clicks in the tutorial: mode 0 moves the fragment's tab host forward one tab, or
 * dismisses the tutorial after the last one, and any other mode opens the notification access
 * settings. The activity that starts the settings screen and shows toasts comes from
 * CarHome.instanceRef.
 */
package app.carhome.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import zennevik.carhome.CarHome;
import zennevik.carhome.TutorialFragment;

public final class TutorialClickListener implements View.OnClickListener {

    public final int mode;
    public final TutorialFragment fragment;

    public TutorialClickListener(TutorialFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The order is Tab 1, 2, 3, 3b, 4, then Tab 5 only when hasExtraTab is set; a
                // click on the last tab dismisses, and a tag outside this chain does nothing.
                if (fragment.tabHost.getCurrentTabTag().equals("Tab 1")) {
                    fragment.tabHost.setCurrentTabByTag("Tab 2");
                } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 2")) {
                    fragment.tabHost.setCurrentTabByTag("Tab 3");
                } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 3")) {
                    fragment.tabHost.setCurrentTabByTag("Tab 3b");
                } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 3b")) {
                    fragment.tabHost.setCurrentTabByTag("Tab 4");
                } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 4")) {
                    if (fragment.hasExtraTab) {
                        fragment.tabHost.setCurrentTabByTag("Tab 5");
                    } else {
                        fragment.dismiss();
                    }
                } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 5")) {
                    fragment.dismiss();
                }
                break;
            default:
                // Open the system screen for granting notification access
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // When no activity handles this action, a toast asks the user to find the setting
                // by hand; any other failure is only printed.
                try {
                    CarHome.instanceRef.get().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CarHome.instanceRef.get().getApplicationContext(),
                            "Please access the security settings on your phone to enable notification access.",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
