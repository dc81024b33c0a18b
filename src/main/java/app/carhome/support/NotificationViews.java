/*
 * Static wrappers around framework calls: one returns the system hand pointer icon, and two set
 * custom collapsed and expanded content views on a notification builder.
 */
package app.carhome.support;

import android.app.Notification;
import android.content.Context;
import android.view.PointerIcon;
import android.widget.RemoteViews;

public abstract class NotificationViews {
	public static PointerIcon getSystemPointerIcon(Context context) {
		return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND);
	}

	public static void setCustomBigContentView(Notification.Builder builder, RemoteViews remoteViews) {
		builder.setCustomBigContentView(remoteViews);
	}

	public static void setCustomContentView(Notification.Builder builder, RemoteViews remoteViews) {
		builder.setCustomContentView(remoteViews);
	}
}
