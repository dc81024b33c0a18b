/*
 * Shows the welcome screen and, when the user continues or a permission request returns, sends
 * them on. The user goes to CarHome if this package is already an enabled notification listener,
 * and otherwise to the notification access screen.
 */
package zennevik.carhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

public class WelcomeActivity extends Activity {

    public final void launchNextScreen() {
        Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(this);
        String notificationListenerAppId = getApplicationContext().getPackageName();
        // The listener set holds package names, so this app's own package name is the one looked
        // up.
        if (enabledListeners.contains(notificationListenerAppId)) {
            startActivity(new Intent(this, CarHome.class));
        } else {
            Intent intent = new Intent(this, NotificationAccessActivity.class);
            // The access screen is kept out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
        // Finishing removes the welcome screen from the back stack, so back never returns to it.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        findViewById(R.id.txtContinue).setOnClickListener(new WelcomeContinueListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is not checked, so the flow moves on whether permissions were granted or
        // denied.
        launchNextScreen();
    }
}
