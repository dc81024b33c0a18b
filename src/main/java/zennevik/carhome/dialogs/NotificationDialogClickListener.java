package zennevik.carhome.dialogs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import zennevik.carhome.CarHomeApplication;

/**
 * Buttons of NotificationListenerDialog: 0 (No) closes it, 1 (Yes) opens the notification
 * listener settings and records the request time, as NotificationAccessClickListener does.
 */
public final class NotificationDialogClickListener implements View.OnClickListener {

    private final NotificationListenerDialog dialog;
    private final int action;

    public NotificationDialogClickListener(NotificationListenerDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Any action other than 1 only closes the dialog.
        if (action == 1) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // The time comes from SystemClock.uptimeMillis, so it compares only with other uptime
            // readings from the same boot.
            dialog.startActivity(intent);
            ((CarHomeApplication) dialog.getActivity().getApplicationContext()).notificationAccessRequestTime =
                    SystemClock.uptimeMillis();
        }
        // Both buttons close the dialog.
        dialog.dismiss();
    }
}
