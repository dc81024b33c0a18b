package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apps.ActivityListCache;
import apps.AppListCache;

/**
 * Any package install event invalidates both app list caches so they are rebuilt on the next use.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        AppListCache.cacheValid = false;
        ActivityListCache.cacheValid = false;
    }
}
