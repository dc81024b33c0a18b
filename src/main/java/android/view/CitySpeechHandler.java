package android.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.carhome.support.LocationTask;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

/**
 * Speaks the city name for the "Bell and Speech" alert once the bell has played (message 5555).
 */
public final class CitySpeechHandler extends Handler {
    public final LocationPanel panel;

    public CitySpeechHandler(LocationPanel panel) {
        // Bound to the main looper, so messages are handled on the UI thread even when sent from
        // another thread.
        super(Looper.getMainLooper());
        this.panel = panel;
    }

    @Override
    public final void handleMessage(Message message) {
        // Other codes are ignored. The panel's context must be the CarHome activity or the cast
        // throws, and R.string.near must take the city as its format argument.
        if (message.what == 5555) {
            ((CarHome) panel.getContext()).messenger.speak(String.format(panel.getResources().getString(R.string.near), LocationTask.city));
        }
    }
}
