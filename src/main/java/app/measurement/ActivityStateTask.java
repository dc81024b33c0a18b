/*
 * Handles one activity resume (kind 0) or pause (any other kind) for an ActivityTracker on its
 * worker thread, using the time captured when the task was built. On resume it restarts the
 * session tracker's timing when allowed, cancels the pending pause task kept in the tracker's
 * TaskHost, clears the stored session flag and the foreground field, may retry trigger URI
 * registration, and gives the settings updater the current wall time. On pause it posts a
 * DelayedTask two seconds ahead on the tracker's handler and stores it in that TaskHost, so the
 * next resume can cancel it. Both paths call ensureHandler first, because both use the handler.
 */
package app.measurement;

import app.dispatch.TaskDispatcher;

public final class ActivityStateTask implements Runnable {
    public final ActivityTracker owner;
    public final long timeMillis;
    public final int kind;

    public ActivityStateTask(ActivityTracker tracker, long timeMillis, int kind) {
        this.kind = kind;
        this.timeMillis = timeMillis;
        this.owner = tracker;
    }

    @Override
    public final void run() {
        // Kind 0 is the resume path; every other value takes the pause path in default.
        switch (this.kind) {
            case 0:
                // Activity resumed
                ActivityTracker tracker = this.owner;
                tracker.checkOnWorkerThread();
                SessionTracker resumePauseTracker = tracker.resumePauseTracker;
                tracker.ensureHandler();
                LogHelper log = tracker.getLog().verbose;
                long time = this.timeMillis;
                log.logValue("Activity resumed, time", time);
                MeasurementSettings settings = tracker.config.settings;
                // With FOREGROUND_CHECK on, the tracker's foreground field decides; with it off,
                // the persisted session flag does. In both cases an enabled session reset also
                // qualifies, and the timer is cancelled before start and last time are both set to
                // the event time.
                if (settings.isFlagEnabled(null, Flags.FOREGROUND_CHECK)) {
                    if (settings.isSessionResetEnabled() || tracker.foreground) {
                        resumePauseTracker.tracker.checkOnWorkerThread();
                        resumePauseTracker.sessionTimer.cancel();
                        resumePauseTracker.startTime = time;
                        resumePauseTracker.lastTime = time;
                    }
                } else if (settings.isSessionResetEnabled() || tracker.getPreferences().sessionFlag.get()) {
                    resumePauseTracker.tracker.checkOnWorkerThread();
                    resumePauseTracker.sessionTimer.cancel();
                    resumePauseTracker.startTime = time;
                    resumePauseTracker.lastTime = time;
                }
                // pauseTracker was built as new TaskHost(0, this), so second is this same tracker
                // and first holds the DelayedTask posted by the last pause, or null if none was
                // posted; removing it stops a quick pause then resume from finishing the pause.
                TaskHost host = tracker.pauseTracker;
                ActivityTracker activity = (ActivityTracker) host.second;
                activity.checkOnWorkerThread();
                DelayedTask delayed = (DelayedTask) host.first;
                if (delayed != null) {
                    activity.handler.removeCallbacks(delayed);
                }
                activity.getPreferences().sessionFlag.set(false);
                activity.checkOnWorkerThread();
                activity.foreground = false;
                // The retry runs only when the flag is on and the registrar still reports a
                // pending retry.
                if (activity.config.settings.isFlagEnabled(null, Flags.TRIGGER_URI_RETRY) && activity.getTriggerRegistrar().retryPending) {
                    activity.getLog().verbose.logMessage("Retrying trigger URI registration in foreground");
                    activity.getTriggerRegistrar().registerTriggerUris();
                }
                TaskDispatcher updater = tracker.settingsUpdater;
                ActivityTracker payloadOwner = (ActivityTracker) updater.payload;
                AppConfig config = payloadOwner.config;
                payloadOwner.checkOnWorkerThread();
                // The updater gets a time tick only while the config is enabled; both branches end
                // the task here.
                if (config.isEnabled()) {
                    config.clock.getClass();
                    updater.onTimeTick(System.currentTimeMillis());
                    return;
                }
                return;
            default:
                // Activity paused
                ActivityTracker tracker2 = this.owner;
                tracker2.checkOnWorkerThread();
                tracker2.ensureHandler();
                LogHelper log2 = tracker2.getLog().verbose;
                long time2 = this.timeMillis;
                log2.logValue("Activity paused, time", time2);
                TaskHost host2 = tracker2.pauseTracker;
                ActivityTracker activity2 = (ActivityTracker) host2.second;
                activity2.config.clock.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                // The task keeps both the current wall time and the event time; storing it in
                // host2.first is what lets the resume path find and remove it. Example: a pause
                // posts the task 2000 ms ahead, and a resume within that window removes it before
                // it runs.
                DelayedTask delayed2 = new DelayedTask(host2, currentTimeMillis, time2);
                host2.first = delayed2;
                activity2.handler.postDelayed(delayed2, 2000);
                // With session reset enabled the session timer is also cancelled at pause;
                // otherwise it keeps running.
                if (tracker2.config.settings.isSessionResetEnabled()) {
                    tracker2.resumePauseTracker.sessionTimer.cancel();
                    return;
                }
                return;
        }
    }
}
