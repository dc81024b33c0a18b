/*
 * Runs one database query through the owner's manager and returns its result. Each branch first
 * makes sure the manager is initialized, then takes the manager's database, checks it with
 * requireInitialized and queries it with key, origin and name in that order. Kinds 0 and 1 query
 * user properties; every other kind queries conditional properties.
 */
package app.measurement;

import java.util.concurrent.Callable;

public final class ServiceCallable implements Callable {
    public final int kind;
    public final ServiceHolder owner;
    public final String key;
    public final String origin;
    public final String name;

    public ServiceCallable(ServiceHolder serviceHolder, String key, String origin, String name, int kind) {
        this.kind = kind;
        this.key = key;
        this.origin = origin;
        this.name = name;
        this.owner = serviceHolder;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                AppMeasurementManager appMeasurementManager = this.owner.manager;
                // The database field is read only after ensureInitialized, so the query uses the
                // manager's set-up database.
                appMeasurementManager.ensureInitialized();
                DatabaseHelper database = appMeasurementManager.database;
                AppMeasurementManager.requireInitialized(database);
                return database.queryUserProperties(this.key, this.origin, this.name);
            case 1:
                AppMeasurementManager appMeasurementManager2 = this.owner.manager;
                appMeasurementManager2.ensureInitialized();
                DatabaseHelper database2 = appMeasurementManager2.database;
                AppMeasurementManager.requireInitialized(database2);
                return database2.queryUserProperties(this.key, this.origin, this.name);
            // From here on conditional properties are queried; the argument order matches the user
            // property branches.
            case 2:
                AppMeasurementManager appMeasurementManager3 = this.owner.manager;
                appMeasurementManager3.ensureInitialized();
                DatabaseHelper database3 = appMeasurementManager3.database;
                AppMeasurementManager.requireInitialized(database3);
                return database3.queryConditionalProperties(this.key, this.origin, this.name);
            default:
                AppMeasurementManager appMeasurementManager4 = this.owner.manager;
                appMeasurementManager4.ensureInitialized();
                DatabaseHelper database4 = appMeasurementManager4.database;
                AppMeasurementManager.requireInitialized(database4);
                return database4.queryConditionalProperties(this.key, this.origin, this.name);
        }
    }
}
