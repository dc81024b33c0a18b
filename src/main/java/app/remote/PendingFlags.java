package app.remote;

import android.os.Build;

/**
 * Holds 0 below API 31, where the flag does not exist.
 */
public abstract class PendingFlags {
    // PendingIntent.FLAG_MUTABLE from Android 12 (API 31) on
    public static final int flags = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
}
