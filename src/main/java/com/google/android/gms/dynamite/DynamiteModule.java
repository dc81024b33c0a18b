/*
 * Holds static, process-wide state for module loading: a per-thread slot, a lock-guarded version
 * number, one loader strategy and several version policy instances, some public and some private.
 */
package com.google.android.gms.dynamite;

import javax.annotation.concurrent.GuardedBy;

public final class DynamiteModule {
    private static final ThreadLocal threadState = new ThreadLocal<>();

    @GuardedBy("DynamiteModule.class")
    private static int loadedVersion = -1;
    private static final LoaderStrategy loaderStrategy = new DefaultLoaderStrategy();
    public static final VersionPolicy remoteFirstPolicy = new RemoteFirstPolicy();
    private static final VersionPolicy fallbackPolicy = new FallbackPolicy();
    public static final VersionPolicy existingPolicy = new ExistingPolicy();
    public static final VersionPolicy strictPolicy = new StrictPolicy();
    public static final VersionPolicy latestLocalPolicy = new LatestLocalPolicy();
    private static final VersionPolicy updatePolicy = new UpdatePolicy();
}
