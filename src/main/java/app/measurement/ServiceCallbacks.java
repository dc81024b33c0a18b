/*
 * Hooks for a service host to handle intents and scheduled jobs, and to stop work by its start id.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface ServiceCallbacks {
    void handleIntent(android.content.Intent intent);

    void handleJob(android.app.job.JobParameters jobParams);

    boolean stopJob(int startId);
}
