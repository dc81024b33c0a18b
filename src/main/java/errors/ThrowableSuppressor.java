package errors;

import kotlin.jvm.internal.Preconditions;
import throwable.DefaultThrowableSuppressor;

/**
 * Provides a compatible way to add suppressed throwables.
 */
public class ThrowableSuppressor extends DefaultThrowableSuppressor {
    
    @Override
    public final void addSuppressed(Throwable exception, Throwable thrownException) {
        Preconditions.checkNotNullParameter("cause", exception);
        Preconditions.checkNotNullParameter("exception", thrownException);
        Integer sdkVersion = AndroidVersion.sdkVersion;
        // A null SDK version counts as supported. Below API 19 the inherited fallback is used
        // instead of Throwable.addSuppressed.
        boolean canAddSuppressedExceptions = sdkVersion == null || sdkVersion.intValue() >= 19;
        if (canAddSuppressedExceptions) {
            exception.addSuppressed(thrownException);
        } else {
            super.addSuppressed(exception, thrownException);
        }
    }
}
