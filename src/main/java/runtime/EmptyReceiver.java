/*
 * Shared marker value for references created without a bound receiver.
 */
package runtime;

import java.io.Serializable;

public final class EmptyReceiver implements Serializable {

    public static final EmptyReceiver NO_RECEIVER = new EmptyReceiver();
}
