package app.carhome.callbacks;

/**
 * Holds a value together with the time it was taken, in milliseconds.
 */
public final class TimedValue {
    public long timestampMillis;
    public int value;
}
