package shortcut.picker;

import app.carhome.pager.PageListener;

/**
 * Listener whose page-selected callback does nothing.
 */
public final class PagePositionListener extends PageListener
{

    @Override
    public final void onPageSelected(int position)
    {
    }
}
