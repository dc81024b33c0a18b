package app.listener;

import android.util.Log;

import app.carhome.support.CarHomeUtils;

/**
 * The app's error recorder: exceptions and messages go to the log and, when logging is enabled,
 * to the log file through CarHomeUtils.
 */
public final class ErrorReporter {
    /**
     * Created when the class loads, one per process; getInstance returns this object.
     */
    public static final ErrorReporter instance = new ErrorReporter();
    /**
     * Public and starts true. While false, recordException and log do nothing.
     */
    public boolean enabled = true;

    public static ErrorReporter getInstance() {
        return instance;
    }

    public final void recordException(Throwable e) {
        if (enabled) {
            Log.e("CarHome", "Recorded exception", e);
            CarHomeUtils.logException(e);
        }
    }

    /**
     * Same as recordException.
     */
    public final void report(Throwable e) {
        recordException(e);
    }

    public final void enable() {
        enabled = true;
    }

    public final void log(String message) {
        if (enabled) {
            Log.i("CarHome", message);
            CarHomeUtils.logToFile(message);
        }
    }
}
