/*
 * Forwards each newly selected pager position to the current CarHome instance through
 * onPageChanged; every kind does the same.
 */
package app.carhome.support;

import androidx.viewpager2.widget.ViewPager2;

import zennevik.carhome.CarHome;

public final class CarHomePageCallback extends ViewPager2.OnPageChangeCallback {

    public final int kind;

    public CarHomePageCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onPageSelected(int position) {
        switch(kind) {
            case 0:
                CarHome main = CarHome.getInstance();
                // getInstance can return null here, and the position is then dropped.
                if (main != null) {
                    main.onPageChanged(position);
                }
                return;
            default:
                main = CarHome.getInstance();
                if (main != null) {
                    main.onPageChanged(position);
                }
        }
    }

}
