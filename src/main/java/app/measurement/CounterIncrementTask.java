/*
 * Atomically increments a shared static counter every time the task runs.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.s4_2;

public final class CounterIncrementTask implements Runnable {
    @Override
    public final void run() {
        s4_2.i.incrementAndGet();
    }
}
