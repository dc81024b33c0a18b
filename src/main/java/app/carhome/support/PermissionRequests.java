/*
 * Wraps the runtime permission check and the permission requests used by the welcome and power
 * preference screens, each request with its own fixed request code.
 */
package app.carhome.support;

import android.Manifest;

import zennevik.carhome.PowerPreferences;
import zennevik.carhome.WelcomeActivity;

public abstract class PermissionRequests {

    /**
     * Runs checkSelfPermission directly.
     *
     * @return The state of permission for ACCESS_FINE_LOCATION: PackageManager.PERMISSION_GRANTED
     * or else.
     */
    public static int checkLocationPermission(WelcomeActivity activity) {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPreferencesPermissions(PowerPreferences context,
                                                     String[] permissions) {
        // 107 tags this request, and the permission result callback receives the same code.
        context.requestPermissions(permissions, 107);
    }

    public static void requestActivityPermissions(WelcomeActivity context,
                                                  String[] permissions) {
        // Requests from WelcomeActivity carry code 65.
        context.requestPermissions(permissions, 65);
    }
}
