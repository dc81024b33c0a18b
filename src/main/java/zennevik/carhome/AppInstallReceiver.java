/*
 * On any received broadcast, clears the app picker's loaded flag and the shortcut picker's
 * cached-items flag.
 */
package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shortcut.picker.AppPickerFragment;
import shortcut.picker.ShortcutPickerFragment;

public class AppInstallReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        AppPickerFragment.appsLoaded = false;
        ShortcutPickerFragment.hasCachedItems = false;
    }
}
