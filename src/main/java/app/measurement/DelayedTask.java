/*
 * Pause follow-up posted by ActivityStateTask on the tracker's handler; when it runs, it wraps
 * itself in a new task and posts that to the tracker's scheduler, so the pause work continues
 * there and not on the handler's thread.
 */
package app.measurement;

public final class DelayedTask implements Runnable {
    public final long wallTime;
    public final TaskHost host;
    public final long eventTime;

    public DelayedTask(TaskHost host, long wallTime, long eventTime) {
        this.host = host;
        this.wallTime = wallTime;
        this.eventTime = eventTime;
    }

    @Override
    public final void run() {
        Scheduler scheduler = ((ActivityTracker) this.host.second).getScheduler();
        androidx.activity.b_2 task = new androidx.activity.b_2(19);
        task.m = this;
        scheduler.post(task);
    }
}
