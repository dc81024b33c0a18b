/*
 * Makes sure the owner's manager is initialized, then passes the bundle and metadata to
 * processBundle and returns its result. Both switch branches run the same code, so kind does not
 * change the outcome.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzp;

import java.util.concurrent.Callable;

public final class BundleCallable implements Callable {
    public final Bundle bundle;
    public final zzp metadata;
    public final int kind;
    public final ServiceHolder owner;

    public BundleCallable(ServiceHolder serviceHolder, zzp metadata, Bundle bundle, int kind) {
        this.kind = kind;
        this.metadata = metadata;
        this.bundle = bundle;
        this.owner = serviceHolder;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                // ensureInitialized comes before processBundle so the manager is set up before it
                // handles the bundle.
                this.owner.manager.ensureInitialized();
                return this.owner.manager.processBundle(this.bundle, this.metadata);
            default:
                this.owner.manager.ensureInitialized();
                return this.owner.manager.processBundle(this.bundle, this.metadata);
        }
    }
}
