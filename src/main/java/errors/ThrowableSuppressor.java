/*
 * Attaches one throwable to another as suppressed. It uses the platform's Throwable.addSuppressed
 * when the recorded SDK level allows it and the parent's fallback otherwise.
 */
package errors;

import kotlin.jvm.internal.Preconditions;
import throwable.DefaultThrowableSuppressor;

/**
 * Provides a compatible way to add suppressed throwables.
 */
public class ThrowableSuppressor extends DefaultThrowableSuppressor {
    
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        Preconditions.checkNotNullParameter("cause", cause);
        Preconditions.checkNotNullParameter("exception", exception);
        Integer sdkVersion = AndroidVersion.sdkVersion;
        // An unknown level (null) is treated as capable; API 19 is where Android added
        // Throwable.addSuppressed.
        boolean canAddSuppressedExceptions = sdkVersion == null || sdkVersion.intValue() >= 19;
        if (canAddSuppressedExceptions) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
