package zennevik.carhome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import app.carhome.support.PermissionRequests;

/**
 * The welcome screen's Continue: asks for the runtime permissions the home screen uses, or moves
 * straight on when location is already granted. The answer comes back to
 * WelcomeActivity.onRequestPermissionsResult, which moves on as well.
 */
public final class WelcomeContinueListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeContinueListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only location decides whether to ask; with location granted, the other permissions are
        // not requested here even if missing.
        if (PermissionRequests.checkLocationPermission(activity) == PackageManager.PERMISSION_GRANTED) {
            activity.launchNextScreen();
        } else {
            // The whole set goes in one request, whose single answer arrives at
            // WelcomeActivity.onRequestPermissionsResult.
            PermissionRequests.requestActivityPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.SEND_SMS});
        }
    }
}
