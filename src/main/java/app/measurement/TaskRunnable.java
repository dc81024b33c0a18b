/*
 * Runnable whose kind picks one of three jobs over the untyped slots, with timestamp passed along
 * in each. Kind 0 updates the manager's active screen key and record on its worker thread. Kind 1
 * passes timestamp, third, first and second to an event dispatcher. Every other kind strips screen
 * fields from a bundle, builds screen_view parameters from it and reports a change between two
 * screen records to the screen tracker.
 */
package app.measurement;

import android.os.Bundle;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final long timestamp;
    public final Object target;

    public TaskRunnable(Object target, Object first, Object second, Object third, long timestamp, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.timestamp = timestamp;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String screenKey = (String) this.second;
                AppMeasurementManager appMeasurementManager = ((ServiceHolder) this.target).manager;
                String str2 = (String) this.first;
                // A null first clears the screen record, but only when no key is active or the
                // active key equals screenKey. Example: active "a" and screenKey "b" leaves both
                // unchanged.
                if (str2 == null) {
                    appMeasurementManager.getWorker().assertOnThread();
                    String activeKey = appMeasurementManager.activeScreenKey;
                    if (activeKey == null || activeKey.equals(screenKey)) {
                        appMeasurementManager.activeScreenKey = screenKey;
                        appMeasurementManager.activeScreen = null;
                        return;
                    }
                    return;
                }
                // With a non-null first, a record is built from third, first and timestamp, and it
                // replaces the active key and record whichever key was active.
                ScreenRecord screenRecord = new ScreenRecord((String) this.third, str2, this.timestamp);
                appMeasurementManager.getWorker().assertOnThread();
                String activeKey = appMeasurementManager.activeScreenKey;
                if (activeKey != null) {
                    activeKey.equals(screenKey);
                }
                appMeasurementManager.activeScreenKey = screenKey;
                appMeasurementManager.activeScreen = screenRecord;
                return;
            case 1:
                ((EventDispatcher) this.target).dispatch(this.timestamp, this.third, (String) this.first, (String) this.second);
                return;
            default:
                Bundle bundle = (Bundle) this.first;
                ScreenRecord firstScreen = (ScreenRecord) this.second;
                ScreenRecord secondScreen = (ScreenRecord) this.third;
                // The keys are removed from the caller's own bundle before the parameters are
                // built, so the caller sees the change too.
                bundle.remove("screen_name");
                bundle.remove("screen_class");
                Bundle params = ((ScreenTracker) this.target).getEventUtils().buildEventParams("screen_view", bundle, null, false);
                ScreenTracker screenTracker = (ScreenTracker) this.target;
                screenTracker.onScreenChanged(firstScreen, secondScreen, this.timestamp, true, params);
                return;
        }
    }
}
