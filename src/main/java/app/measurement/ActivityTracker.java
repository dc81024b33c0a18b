/*
 * Holds the per-activity state that ActivityStateTask reads and writes: the foreground field, a
 * SessionTracker, a TaskHost whose first slot holds the pending pause task, a TaskDispatcher that
 * receives settings time ticks, and a main-looper handler created lazily.
 */
package app.measurement;

import android.os.Looper;

import app.dispatch.TaskDispatcher;
import app.remote.CarHomeHandler;

public final class ActivityTracker extends TrackerComponent {
    /**
     * Starts true; the resume path sets it to false and the FOREGROUND_CHECK branch reads it.
     */
    public boolean foreground = true;
    public final SessionTracker resumePauseTracker;
    public final TaskHost pauseTracker;
    public final TaskDispatcher settingsUpdater;
    public CarHomeHandler handler;

    public ActivityTracker(AppConfig config) {
        super(config);
        this.settingsUpdater = new TaskDispatcher(12, this);
        this.resumePauseTracker = new SessionTracker(this);
        this.pauseTracker = new TaskHost(0, this);
    }

    @Override
    public final boolean initialize() {
        return false;
    }

    /**
     * Must run on the worker thread; creates the handler once on the main looper, so later delayed
     * pause tasks run there.
     */
    public final void ensureHandler() {
        checkOnWorkerThread();
        if (this.handler == null) {
            this.handler = new CarHomeHandler(Looper.getMainLooper(), 1);
        }
    }
}
