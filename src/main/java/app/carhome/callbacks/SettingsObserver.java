/*
 * Reacts to content changes observed for either a Clock view or a VolumePreference, with the
 * constructor used fixing which one. For a clock, it re-reads the system 24-hour setting and date
 * format so the clock's format strings follow the user's settings.
 */
package app.carhome.callbacks;

import android.database.ContentObserver;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Clock;

import zennevik.widgets.VolumePreference;

public final class SettingsObserver extends ContentObserver {
    public final Object target;
    public final int type;

    public SettingsObserver(VolumePreference volumePreference, Handler handler) {
        super(handler);
        // Type 3 marks a volume-preference observer; the handler passed in decides which thread
        // onChange runs on.
        type = 3;
        target = volumePreference;
    }

    /**
     * new Handler() binds to the constructing thread's looper, so clock updates arrive on that
     * thread.
     */
    public SettingsObserver(Clock clock) {
        super(new Handler());
        type = 0;
        target = clock;
    }

    public final void onChange(boolean selfChange) {
        switch (type) {
            case 0:
                Clock clock = (Clock) target;

                // The pattern is picked from the system 24-hour setting, and the date format
                // follows the context's current settings.
                if (DateFormat.is24HourFormat(clock.getContext())) {
                    clock.timeFormat = "k:mm";
                } else {
                    clock.timeFormat = "h:mm";
                }
                clock.dateFormat = DateFormat.getDateFormat(clock.getContext());
                return;
            case 3:
                super.onChange(selfChange);

                VolumePreference v = (VolumePreference) target;
                // With no seek bar yet, it returns early.
                if (v.seekBar == null) {
                    return;
                }
                break;

        }


    }
}
