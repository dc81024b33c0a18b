package launcher;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

/**
 * Prepares a shortcut intent for launch from a button.
 */
public final class ShortcutLauncher {

    /**
     * Launches in a new task and passes the button's screen bounds as the source bounds.
     */
    public static void prepareIntent(Intent intent, View view) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (view != null) {
            // The rect is the button on screen: a 100 x 80 button at (20, 300) gives (20, 300,
            // 120, 380).
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight()));
        }
    }
}
