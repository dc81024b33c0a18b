/*
 * Shows a four-tab wizard in a dialog with a Next button. Tab changes go to a
 * TutorialTabChangeListener and button clicks to an UpdateWizardNextListener; both receive this
 * fragment and can reach its public nextButton and tabHost. onStart narrows the dialog in
 * landscape and stops outside touches from dismissing it. onStop sets six views of the running
 * CarHome back to full opacity.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import app.carhome.support.TutorialTabChangeListener;

public class UpdateWizardFragment extends DialogFragment {
    public Button nextButton;
    public TabHost tabHost;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wrapper = inflater.inflate(R.layout.update_wizrd, container);
        setStyle(STYLE_NO_TITLE, 0);
        this.nextButton = (Button) wrapper.findViewById(R.id.nextButton);
        this.tabHost = (TabHost) wrapper.findViewById(R.id.tabs);
        // A TabHost found by id must have setup() called before any tab is added.
        this.tabHost.setup();
        TabHost.TabSpec spec = this.tabHost.newTabSpec("Tab 1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Tab 1");
        TabHost.TabSpec spec2 = this.tabHost.newTabSpec("Tab 2");
        spec2.setIndicator("Tab 2");
        spec2.setContent(R.id.tab2);
        TabHost.TabSpec spec3 = this.tabHost.newTabSpec("Tab 3");
        spec3.setIndicator("Tab 3");
        spec3.setContent(R.id.tab3);
        TabHost.TabSpec spec4 = this.tabHost.newTabSpec("Tab 4");
        spec4.setIndicator("Tab 4");
        spec4.setContent(R.id.tab4);
        // Tabs are added in this order, so "Tab 1" through "Tab 4" take indexes 0 to 3.
        this.tabHost.addTab(spec);
        this.tabHost.addTab(spec2);
        this.tabHost.addTab(spec3);
        this.tabHost.addTab(spec4);
        this.tabHost.setOnTabChangedListener(new TutorialTabChangeListener(this, 1));
        this.nextButton.setOnClickListener(new UpdateWizardNextListener(this));
        return wrapper;
    }

    @Override
    public final void onStart() {
        // In landscape the dialog is narrowed to two thirds of the screen width,
        // e.g. 1920 px wide gives 1280 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (displaymetrics.widthPixels / 1.5d);
            window.setAttributes(lp);
        }
        // Touching outside no longer dismisses the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        super.onStart();
    }

    @Override
    public final void onStop() {
        // This needs CarHome.instanceRef to be set and its activity still alive when the dialog
        // stops.
        CarHome.instanceRef.get().mainContainer.setAlpha(1.0f);
        CarHome.instanceRef.get().topBar.setAlpha(1.0f);
        CarHome.instanceRef.get().bottomBar.setAlpha(1.0f);
        CarHome.instanceRef.get().leftButtons.setAlpha(1.0f);
        CarHome.instanceRef.get().rightButtons.setAlpha(1.0f);
        CarHome.instanceRef.get().centerPanel.setAlpha(1.0f);
        super.onStop();
    }
}
