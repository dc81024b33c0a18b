package app.skin;

import android.app.ActionBar;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the action bar tab in step with the page swiped to.
 */
public final class SkinPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final ActionBar actionBar;

    public SkinPageChangeListener(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // Page indices double as tab indices, so the tabs must be added in page order: 0 day, 1
        // night.
        this.actionBar.setSelectedNavigationItem(position);
    }
}
