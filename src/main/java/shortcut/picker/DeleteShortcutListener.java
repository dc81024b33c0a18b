/*
 * Ends the shortcut editor with RESULT_OK and a CHU_DELETE extra of true. CarHome.onShortcutResult
 * finds that extra and passes a null entry to the button, which empties the slot.
 */
package shortcut.picker;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import zennevik.carhome.shortcuteditor.Shortcut_Editor;

/**
 * The editor's "Delete" menu entry: returns CHU_DELETE, as the "Remove Shortcut" list entry does.
 */
public final class DeleteShortcutListener implements MenuItem.OnMenuItemClickListener
{

    public final Shortcut_Editor editor;

    public DeleteShortcutListener(Shortcut_Editor editor)
    {
        this.editor = editor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        Intent intent = new Intent();
        intent.putExtra("CHU_DELETE", true);
        editor.setResult(Activity.RESULT_OK, intent);
        editor.finish();
        return true;
    }
}
