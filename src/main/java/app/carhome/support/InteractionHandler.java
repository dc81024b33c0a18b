package app.carhome.support;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;
import zennevik.sleepmode.SleepMode;

/**
 * Idle timer of the home screen: every interaction restarts it, and when the display timeout
 * passes with sleep mode enabled, the sleep-mode clock opens.
 */
public final class InteractionHandler extends Handler {
    /**
     * Only one is ever queued, because each interaction removes the previous one first.
     */
    public static final int IDLE_MESSAGE = 4455;
    public final CarHome home;

    public InteractionHandler(CarHome home) {
        super(Looper.getMainLooper());
        this.home = home;
    }

    public final void onInteraction() {
        removeMessages(IDLE_MESSAGE);
        // Stored as a string of milliseconds (300000 = 5 minutes). A non-numeric value throws
        // NumberFormatException.
        long timeout = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(home)
                .getString("displayTimeout", "300000"));
        sendEmptyMessageDelayed(IDLE_MESSAGE, timeout);
    }

    @Override
    public final void handleMessage(Message message) {
        // Checked when the message fires, so a paused or finishing home screen opens nothing.
        if (message.what == IDLE_MESSAGE && !home.paused && !home.isFinishing()
                && PreferenceManager.getDefaultSharedPreferences(home).getBoolean("autoSleepMode", false)) {
            home.startActivity(new Intent(home, SleepMode.class));
        }
    }
}
