/*
 * A Runnable that runs one of several app-level operations on the owner's manager, chosen by
 * taskType and applied to the stored app metadata. Every branch calls checkInitialized on the
 * manager before doing anything else. The branches update or refresh metadata, handle an update,
 * register the app, run bounded cleanup loops that may trigger an upload, or delete every row for
 * an app id from a fixed list of tables and then may re-register it. Any taskType other than 0 to
 * 5 runs both the update and the refresh. The int-only constructor leaves owner and appMetadata
 * null, so they must be assigned before run is called.
 */
package app.measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.android.gms.measurement.internal.zzp;

import common.Checks;
import helpers.ResourceNames;
import time.WallClock;

import java.util.ArrayList;

public final class AppTask implements Runnable {
    /**
     * Fixed at construction. Values 0 to 5 pick a branch in run, and any other value falls to the
     * default branch.
     */
    public final int taskType;
    /**
     * Not final, so a task built with the int-only constructor can have its metadata and owner
     * filled in later.
     */
    public zzp appMetadata;
    public ServiceHolder owner;

    // taskType selects which operation runs for the app metadata
    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                ServiceHolder holder = this.owner;
                zzp metadata = this.appMetadata;
                holder.manager.checkInitialized();
                holder.manager.updateAppMetadata(metadata);
                break;
            }
            case 1: {
                ServiceHolder holder = this.owner;
                zzp metadata = this.appMetadata;
                holder.manager.checkInitialized();
                holder.manager.refreshAppState(metadata);
                break;
            }
            case 2: {
                AppMeasurementManager manager = this.owner.manager;
                manager.checkInitialized();
                zzp metadata = this.appMetadata;
                // The manager and the value read from the metadata are both checked before
                // handleAppUpdate, so an empty value stops the task before any update happens.
                ResourceNames.checkManager(manager);
                Checks.requireNonEmpty(metadata.l);
                manager.handleAppUpdate(metadata);
                break;
            }
            case 3: {
                ServiceHolder holder = this.owner;
                holder.manager.checkInitialized();
                holder.manager.registerApp(this.appMetadata);
                break;
            }
            case 4: {
                AppMeasurementManager manager = this.owner.manager;
                manager.checkInitialized();
                zzp metadata = this.appMetadata;
                // The worker-thread and started checks come before any data is touched, and the
                // app id must be non-null and non-empty.
                manager.worker().checkOnWorkerThread();
                manager.checkStarted();
                Checks.requireNonNull(metadata);
                String appId = metadata.l;
                Checks.requireNonEmpty(appId);
                // The flag picks between two loops. The time-based loop passes a null app id and a
                // cutoff of now minus the retention value; for example, now 1,000,000 and
                // retention 600,000 give a cutoff of 400,000. The other loop passes this app's id
                // with a cutoff of 0.
                boolean timeBased = manager.config().isEnabled(null, Flags.TIME_BASED_CLEANUP);
                int i = 0;
                if (timeBased) {
                    ((WallClock) manager.clock()).getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    int limit = manager.config().getInt(null, Flags.CLEANUP_BATCH_LIMIT);
                    manager.config();
                    long cutoff = currentTimeMillis - ((Long) Flags.DATA_RETENTION_MILLIS.get(null)).longValue();
                    // Stops after limit calls or at the first false return. With limit 3 and every
                    // call returning true, the cleanup runs three times; with limit 0 it never
                    // runs.
                    while (i < limit && manager.deleteExpiredData(null, cutoff)) {
                        i++;
                    }
                } else {
                    manager.config();
                    // The Integer setting is widened to long so it can be compared with the int
                    // counter.
                    long limit = ((Integer) Flags.CLEANUP_LOOP_LIMIT.get(null)).intValue();
                    while (i < limit && manager.deleteExpiredData(appId, 0L)) {
                        i++;
                    }
                }
                if (manager.config().isEnabled(null, Flags.EXTRA_CLEANUP)) {
                    manager.runExtraCleanup();
                }
                if (manager.config().isEnabled(null, Flags.UPLOAD_TRIGGER_CHECK)) {
                    AppDataHelper appDataHelper = manager.appDataHelper;
                    int status = ResourceNames.statusOf(metadata.R);
                    appDataHelper.checkOnWorkerThread();
                    // An upload is considered only when the flag is on, the status derived from
                    // the metadata equals 2, and the app is not exempt.
                    if (appDataHelper.config.measurementConfig.isEnabled(null, Flags.UPLOAD_TRIGGER_ENABLED) && status == 2 && !AppDataHelper.isExempt(appId)) {
                        com.google.android.gms.internal.measurement.n2_2 settings = appDataHelper.store().getSettings(appId);
                        // A null settings record skips the upload rather than failing.
                        if (settings != null && settings.E() && !settings.v().p().isEmpty()) {
                            ((WallClock) manager.clock()).getClass();
                            manager.triggerUpload(appId, System.currentTimeMillis());
                        }
                    }
                }
                break;
            }
            case 5: {
                AppMeasurementManager manager = this.owner.manager;
                manager.checkInitialized();
                zzp metadata = this.appMetadata;
                // The current pending items are copied into a fresh list, so later changes to
                // pendingItems do not reach the snapshot. A null pendingItems leaves the snapshot
                // unchanged.
                if (manager.pendingItems != null) {
                    (manager.pendingSnapshot = new ArrayList<>()).addAll(manager.pendingItems);
                }
                DatabaseHelper databaseHelper = manager.databaseHelper;
                AppMeasurementManager.checkComponent(databaseHelper);
                String appId = metadata.l;
                Checks.requireNonNull(appId);
                Checks.requireNonEmpty(appId);
                databaseHelper.checkOnWorkerThread();
                databaseHelper.checkInitialized();
                try {
                    SQLiteDatabase database = databaseHelper.getDatabase();
                    String[] args = {appId};
                    // Each delete uses the same app_id argument, and the row counts from all
                    // tables are added into one total.
                    int deleted = database.delete("apps", "app_id=?", args) + 0 + database.delete("events", "app_id=?", args) + database.delete("events_snapshot", "app_id=?", args) + database.delete("user_attributes", "app_id=?", args) + database.delete("conditional_properties", "app_id=?", args) + database.delete("raw_events", "app_id=?", args) + database.delete("raw_events_metadata", "app_id=?", args) + database.delete("queue", "app_id=?", args) + database.delete("audience_filter_values", "app_id=?", args) + database.delete("main_event_params", "app_id=?", args) + database.delete("default_event_params", "app_id=?", args) + database.delete("trigger_uris", "app_id=?", args) + database.delete("upload_queue", "app_id=?", args);
                    // The info log is written only when at least one row was removed; an app with
                    // no stored data produces no log.
                    if (deleted > 0) {
                        databaseHelper.logger().infoLog.logWithTwo("Reset analytics data. app, records", appId, Integer.valueOf(deleted));
                    }
                } catch (SQLiteException e) {
                    // A SQLiteException is logged with the wrapped app id instead of being thrown,
                    // so the task still goes on to the registration check below.
                    databaseHelper.logger().errorLog.logWithTwo("Error resetting analytics data. appId, error", Logger.wrapAppId(appId), e);
                }
                // Registration runs again only when this flag on the metadata is true; either way
                // the branch ends.
                if (metadata.s) {
                    manager.registerApp(metadata);
                    break;
                }
                break;
            }
            default: {
                // Runs the same work as branches 0 and 1 one after the other, but with the manager
                // and app-id checks of branch 2.
                AppMeasurementManager manager = this.owner.manager;
                manager.checkInitialized();
                zzp metadata = this.appMetadata;
                ResourceNames.checkManager(manager);
                Checks.requireNonEmpty(metadata.l);
                manager.updateAppMetadata(metadata);
                manager.refreshAppState(metadata);
                break;
            }
        }
    }

    public AppTask(ServiceHolder owner, zzp appMetadata, int taskType) {
        this.taskType = taskType;
        this.appMetadata = appMetadata;
        this.owner = owner;
    }

    public AppTask(int taskType) {
        this.taskType = taskType;
    }
}
