package app.carhome.callbacks;

import android.view.View;

/**
 * Called when a shortcut view is selected.
 */
public interface ShortcutSelectListener {
    public void onSelectShortcut(View v);
}
