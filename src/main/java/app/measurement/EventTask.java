/*
 * Holds the arguments of one event and, when run, passes them unchanged to the dispatcher's
 * dispatchEvent. This lets the call be queued or posted as a Runnable. All fields are final, so a
 * task dispatches exactly the values it was built with.
 */
package app.measurement;

import android.os.Bundle;

public final class EventTask implements Runnable {
    public final String origin;
    public final String eventName;
    public final long timestamp;
    public final android.os.Bundle params;
    public final boolean realtime;
    public final boolean internal;
    public final boolean secondary;
    public final EventDispatcher dispatcher;

    public EventTask(EventDispatcher dispatcher, String origin, String eventName, long timestamp, android.os.Bundle params, boolean realtime, boolean internal, boolean secondary) {
        this.origin = origin;
        this.eventName = eventName;
        this.timestamp = timestamp;
        this.params = params;
        this.realtime = realtime;
        this.internal = internal;
        this.secondary = secondary;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        boolean internal = this.internal;
        boolean secondary = this.secondary;
        // The argument order here must match dispatchEvent's parameter order.
        this.dispatcher.dispatchEvent(this.origin, this.eventName, this.timestamp, this.params, this.realtime, internal, secondary);
    }
}
