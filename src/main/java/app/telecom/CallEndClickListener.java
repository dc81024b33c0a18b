/*
 * Click handler that acts on the ongoing call by sending a headset-hook key event to the active
 * media session owned by the telecom service package. Mode 0 runs endCall(), which varies the
 * event by manufacturer; any other mode sends a plain hook release. Both methods look up sessions
 * through the NotificationListener component and return quietly when no telecom session is found
 * or access is refused.
 */
package app.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import zennevik.carhome.NotificationListener;
import zennevik.phone.OngoingPhoneCall;

public final class CallEndClickListener implements View.OnClickListener {

    public final int mode;
    public final OngoingPhoneCall call;

    public CallEndClickListener(OngoingPhoneCall call, int mode) {
        this.mode = mode;
        this.call = call;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 ends the call, and any other value presses the headset hook.
        switch (mode) {
            case 0:
                endCall();
                break;
            default:
                pressHeadsetHook();
        }
    }

    private void pressHeadsetHook() {
        MediaSessionManager mediaSessionManager;
        mediaSessionManager = (MediaSessionManager) call.getApplicationContext()
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // getActiveSessions throws SecurityException unless the given component is an enabled
            // notification listener or the app holds media-control permission; the catch below
            // turns that into a no-op.
            for (MediaController mediaController : mediaSessionManager.getActiveSessions(
                    new ComponentName(call.getApplicationContext(),
                            NotificationListener.class))) {

                // Only the first session whose package is the telecom service receives the event.
                if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                    // A headset hook release with no matching press.
                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    return;
                }
            }
            return;
        }
        catch (SecurityException ignored) {
        }
    }

    private void endCall() {
        MediaSessionManager mediaSessionManager;
        mediaSessionManager = (MediaSessionManager) call.getApplicationContext()
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            for (MediaController mediaController : mediaSessionManager.getActiveSessions(
                    new ComponentName(call.getApplicationContext(), NotificationListener.class))) {

                if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                    // Samsung devices get a plain hook release; other devices get the release
                    // flagged as a long press.
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    } else {
                        // headset hook release flagged as a long press
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_HEADSETHOOK, 0, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
                        return;
                    }
                    return;
                }
            }
            return;
        }
        catch (SecurityException ignored) {
        }
    }
}
