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
        int current = fragment.tabHost.getCurrentTab();
        if (current < fragment.tabHost.getTabWidget().getTabCount() - 1) {
            fragment.tabHost.setCurrentTab(current + 1);
        } else {
            fragment.dismiss();
        }
    }
}
