package zennevik.carhome;

import android.view.View;

/**
 * The update wizard's Next button: steps through Tab 1 to Tab 4 and closes the wizard on the last
 * tab, where the button reads Finish.
 */
public final class UpdateWizardNextListener implements View.OnClickListener {
    public final UpdateWizardFragment fragment;

    public UpdateWizardNextListener(UpdateWizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Tabs advance in the fixed order Tab 1, 2, 3 and then 4, after which the wizard closes.
        if (fragment.tabHost.getCurrentTabTag().equals("Tab 1")) {
            // Tags must match the ones the fragment gave its tabs exactly; an unmatched tag falls
            // through to dismiss.
            fragment.tabHost.setCurrentTabByTag("Tab 2");
        } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 2")) {
            fragment.tabHost.setCurrentTabByTag("Tab 3");
        } else if (fragment.tabHost.getCurrentTabTag().equals("Tab 3")) {
            fragment.tabHost.setCurrentTabByTag("Tab 4");
        } else {
            // Every tag but Tab 1 to 3 lands here, so Tab 4 closes the wizard instead of
            // advancing.
            fragment.dismiss();
        }
    }
}
