/*
 * A tutorial dialog with tabbed pages, placed near CarHome's shortcut panel. onStart dims six
 * CarHome panels to 25% opacity and positions the window without the platform's dim layer, and
 * onStop restores full opacity. Five tabs are always added. A further page, tabNotLis, is added
 * only below Android M, and hasExtraTab records that. Tab changes and the two buttons are handed
 * to listener classes from the support package, told apart by an index.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import app.carhome.support.TutorialClickListener;
import app.carhome.support.TutorialTabChangeListener;

public class TutorialFragment extends DialogFragment {
    public Button nextButton;
    public Button notListenerButton;
    public TabHost tabHost;
    /**
     * True only when the extra tab below Android M was added.
     */
    public boolean hasExtraTab = false;

    /**
     * This and restoreCarHomeAlpha touch the same six panels through instanceRef, so each dim is
     * fully undone by the restore.
     */
    public static void dimCarHome() {
        CarHome.instanceRef.get().topPanel.setAlpha(0.25f);
        CarHome.instanceRef.get().centerPanel.setAlpha(0.25f);
        CarHome.instanceRef.get().bottomPanel.setAlpha(0.25f);
        CarHome.instanceRef.get().leftPanel.setAlpha(0.25f);
        CarHome.instanceRef.get().shortcutPanel.setAlpha(0.25f);
        CarHome.instanceRef.get().rightPanel.setAlpha(0.25f);
    }

    public static void restoreCarHomeAlpha() {
        CarHome.instanceRef.get().topPanel.setAlpha(1f);
        CarHome.instanceRef.get().centerPanel.setAlpha(1f);
        CarHome.instanceRef.get().bottomPanel.setAlpha(1f);
        CarHome.instanceRef.get().leftPanel.setAlpha(1f);
        CarHome.instanceRef.get().shortcutPanel.setAlpha(1f);
        CarHome.instanceRef.get().rightPanel.setAlpha(1f);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.wizard_tutorial, container);
        this.setStyle(STYLE_NO_TITLE, 0);

        this.nextButton = view.findViewById(R.id.nextButton);
        this.notListenerButton = view.findViewById(R.id.notListener_button);



        this.tabHost = view.findViewById(R.id.tabs);
        // setup() must run before addTab when the TabHost is taken from a layout by id.
        this.tabHost.setup();

        // First tab
        TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("Tab 1");



        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Tab 1");

        // Second tab
        TabHost.TabSpec tab2spec = this.tabHost.newTabSpec("Tab 2");
        tab2spec.setIndicator("Tab 2");
        tab2spec.setContent(R.id.tab2);

        TabHost.TabSpec tab3spec = this.tabHost.newTabSpec("Tab 3");
        tab3spec.setIndicator("Tab 3");
        tab3spec.setContent(R.id.tab3);

        TabHost.TabSpec tab3bspec = this.tabHost.newTabSpec("Tab 3b");
        tab3bspec.setIndicator("Tab 3b");
        tab3bspec.setContent(R.id.tab3b);

        TabHost.TabSpec tab4spec = this.tabHost.newTabSpec("Tab 4");
        tab4spec.setIndicator("Tab 4");
        tab4spec.setContent(R.id.tab4);

        TabHost.TabSpec tab5spec = this.tabHost.newTabSpec("Tab 5");
        tab5spec.setIndicator("Tab 5");
        tab5spec.setContent(R.id.tabNotLis);


        this.tabHost.addTab(tabSpec);
        this.tabHost.addTab(tab2spec);
        this.tabHost.addTab(tab3spec);
        this.tabHost.addTab(tab3bspec);
        this.tabHost.addTab(tab4spec);

        // Below API 23 the extra page is added last, after "Tab 4".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.tabHost.addTab(tab5spec);
            hasExtraTab = true;
        }
        this.tabHost.setOnTabChangedListener(new TutorialTabChangeListener(this, 0));

        this.nextButton.setOnClickListener(new TutorialClickListener(this, 0));

        this.notListenerButton.setOnClickListener(new TutorialClickListener(this, 1));

        return view;
    }


    @Override
    public final void onStart() {
        dimCarHome();
        final int[] location = new int[2];
        final WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // The platform dim behind the window is cleared because the panels are dimmed by alpha
        // instead.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // This gives the panel's top-left corner in window coordinates, which both orientations
        // offset from.
        CarHome.instanceRef.get().shortcutPanel.getLocationInWindow(location);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            // The window is shifted left and up by a fraction of the panel's size. For example, a
            // 200×500 panel at (400, 300) gives x = 400 - 50 = 350 and y = 300 - 60 = 240.
            params.x = location[0] - (int) (CarHome.instanceRef.get().shortcutPanel.getWidth() * 0.25f);
            params.y = location[1] - (int) (CarHome.instanceRef.get().shortcutPanel.getHeight() * 0.12f);
        } else {
            params.horizontalMargin = 0;
            params.verticalMargin = 0;
            params.x = location[0];
            // In portrait the dialog sits 36 px above the panel's top edge, aligned with its left
            // edge.
            params.y = location[1] - 36;
        }
        this.getDialog().getWindow().setAttributes(params);
        // A tap outside does not close the tutorial.
        this.getDialog().setCanceledOnTouchOutside(false);
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Full opacity comes back whenever the dialog stops, which pairs with dimCarHome in
        // onStart.
        TutorialFragment.restoreCarHomeAlpha();
        super.onStop();
    }
}
