package zennevik.carhome;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.listener.ErrorReporter;

public class NotificationListener extends NotificationListenerService {

	@Override
	public final void onCreate() {
		// Error reporting runs before super.onCreate so that failures during creation are
		// reported.
		ErrorReporter.getInstance().enable();
		super.onCreate();
        
        // inform clients that this service has been created
        Intent intent = new Intent("zennevik.action.NotificationServiceStarted");
		intent.setPackage("zennevik.carhome");
		sendBroadcast(intent);
	}


	@Override
	public final void onNotificationPosted(StatusBarNotification sbn) {
	}

	@Override
	public final void onNotificationRemoved(StatusBarNotification sbn) {
	}
}
