/*
 * Page-change listener whose page-selected callback does nothing; the other callbacks keep the
 * empty defaults.
 */
package shortcut.picker;

import androidx.viewpager.widget.ViewPager;

public final class PagePositionListener extends ViewPager.SimpleOnPageChangeListener
{

    @Override
    public final void onPageSelected(int position)
    {
    }
}
