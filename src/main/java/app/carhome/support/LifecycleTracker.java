/*
 * Keeps a running count of started activities and the elapsed-realtime of the latest start and
 * stop, fed by activity lifecycle callbacks; a count above zero means some activity is started.
 * The other callbacks do nothing.
 */
package app.carhome.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Counts the app's started activities, so the service can tell whether the app is in front.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Each start is paired with a later stop, so the count falls back to zero once every activity
     * has stopped.
     */
    public int startedCount;
    /**
     * Milliseconds since boot, including deep sleep, so differences stay valid across sleep and
     * wall-clock changes.
     */
    public long lastStartTime;
    public long lastStopTime;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        lastStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        lastStopTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
