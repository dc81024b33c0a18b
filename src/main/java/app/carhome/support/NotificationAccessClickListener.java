/*
 * Handles the buttons of the notification access screen. Action 0 checks whether this app's
 * package is among the enabled notification listeners. If it is not, the system listener settings
 * open and the request time is stored on the application object. If it is, the flow goes on to
 * CarHome. Any other id goes straight to CarHome.
 */
package app.carhome.support;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import androidx.core.app.NotificationManagerCompat;

import zennevik.carhome.CarHomeApplication;
import zennevik.carhome.NotificationAccessActivity;

public final class NotificationAccessClickListener implements View.OnClickListener {
	public final NotificationAccessActivity activity;
	public final int actionId;

	public NotificationAccessClickListener(NotificationAccessActivity notificationAccessActivity, int actionId) {
		this.actionId = actionId;
		activity = notificationAccessActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (actionId) {
			case 0:
				Set enabledNotificationListeners = NotificationManagerCompat.getEnabledListenerPackages(activity);
				if (!((HashSet) enabledNotificationListeners).contains(activity.getApplicationContext().getPackageName())) {
					Intent intent = new Intent();
					intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					// From Android O the platform's APP_PACKAGE extra is added; the app_package
					// and app_uid extras are added on every version.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
					}
					intent.putExtra("app_package", activity.getPackageName());
					intent.putExtra("app_uid", activity.getApplicationInfo().uid);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// NEW_TASK starts settings in its own task, and EXCLUDE_FROM_RECENTS keeps
					// that task out of the recents list.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					((CarHomeApplication) activity.getApplicationContext()).notificationAccessRequestTime = SystemClock.uptimeMillis();
					break;
				} else {
					activity.openCarHome();
					break;
				}
			default:
				int no_value = NotificationAccessActivity.NO_VALUE;
				this.activity.openCarHome();
		}
	}
}
