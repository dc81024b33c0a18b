package app.carhome.callbacks;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Clock;

import androidx.appcompat.widget.y1_2;

import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.i4_2;

import java.util.Iterator;

import cursors.CursorRequery;

import zennevik.widgets.VolumePreference;

/**
 * ContentObserver whose behaviour is chosen by the selector set in each constructor.
 */
public final class SettingsObserver extends ContentObserver {
    public final Object target;
    public final int what;

    public SettingsObserver(VolumePreference volumePreference, Handler handler) {
        super(handler);
        what = 3;
        target = volumePreference;
    }

    public SettingsObserver(Clock clock) {
        super(new Handler());
        what = 0;
        target = clock;
    }

    public SettingsObserver(y1_2 y_2) {
        super(new Handler());
        what = 4;
        target = y_2;
    }

    public SettingsObserver(int id, Object target) {
        // A null Handler makes onChange run on whatever thread delivers the notification.
        super(null);
        what = id;
        this.target = target;
    }

    /**
     * Only selector 4 asks for notifications caused by its own changes.
     */
    public boolean deliverSelfNotifications() {
        switch (what) {
            case 4:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    public final void onChange(boolean selfChange) {
        switch (what) {
            case 0:
                Clock clock = (Clock) target;

                if (DateFormat.is24HourFormat(clock.getContext())) {
                    // "k:mm" shows hours 1 to 24 and "h:mm" shows 1 to 12, following the system
                    // 24-hour setting.
                    clock.timeFormat = "k:mm";
                } else {
                    clock.timeFormat = "h:mm";
                }
                clock.dateFormat = DateFormat.getDateFormat(clock.getContext());
                return;
            case 1:
                ((e4_2) target).a.set(true);
                return;
            case 2:
                i4_2 t = (i4_2) target;
                // The field is cleared and the runnable run under the same lock so other holders
                // of that lock never see them half done.
                synchronized (t.p) {
                    t.q = null;
                    t.n.run();
                }

                synchronized (t) {
                    Iterator iterator = t.r.iterator();
                    if (!iterator.hasNext()) {
                        return;
                    }

                    if (iterator.next() == null) {
                        throw null;
                    } else {
                        throw new ClassCastException();
                    }
                }
            case 3:
                super.onChange(selfChange);

                VolumePreference v = (VolumePreference) target;
                // Nothing more happens when no seek bar is bound.
                if (v.seekBar == null) {
                    return;
                }
                break;
            default:
                CursorRequery currentY = (y1_2) target;
                if (currentY.requeryOnChange) {
                    Cursor cursor = currentY.cursor;
                    // A requery is tried only on an open cursor, and its result is kept in
                    // requerySucceeded.
                    if (cursor != null && !cursor.isClosed()) {
                        currentY.requerySucceeded = currentY.cursor.requery();
                    }
                }
                break;

        }


    }
}
