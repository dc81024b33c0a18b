/*
 * Binds a Logger to a fixed level plus trace and origin settings, so callers pass only a message
 * and up to three arguments. Each method forwards to Logger.log and fills the unused argument
 * slots with null.
 */
package app.measurement;

public final class LogHelper {
    public final Logger logger;
    public final int level;
    public final boolean showTrace;
    public final boolean showOrigin;

    public LogHelper(Logger logger, int level, boolean showTrace, boolean showOrigin) {
        this.logger = logger;
        this.level = level;
        this.showTrace = showTrace;
        this.showOrigin = showOrigin;
    }

    public final void logMessage(String message) {
        // With no arguments, all three argument slots are passed as null.
        this.logger.log(this.level, this.showTrace, this.showOrigin, message, null, null, null);
    }

    public final void logWithOne(String message, Object arg) {
        this.logger.log(this.level, this.showTrace, this.showOrigin, message, arg, null, null);
    }

    public final void logWithTwo(String message, Object arg, Object arg2) {
        boolean showOrigin = this.showOrigin;
        this.logger.log(this.level, this.showTrace, showOrigin, message, arg, arg2, null);
    }

    public final void logWithThree(String message, Object arg, Object arg2, Object arg3) {
        boolean showTrace = this.showTrace;
        boolean showOrigin = this.showOrigin;
        this.logger.log(this.level, showTrace, showOrigin, message, arg, arg2, arg3);
    }
}
