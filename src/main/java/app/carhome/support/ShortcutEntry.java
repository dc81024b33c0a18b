package app.carhome.support;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One stored shortcut: its label, icon and launch intent. position is the slot id, -1 until a
 * button or the store assigns one.
 */
public class ShortcutEntry {
    public CharSequence label;
    public Bitmap icon;
    public Intent intent;
    /**
     * -1 means no slot yet, so check for it before using position as a slot id.
     */
    public int position = -1;

    public ShortcutEntry() {
    }
}
