/*
 * Mutable boolean box whose toString prints the held value.
 */
package runtime;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {

    public boolean element;

    public String toString() {
        return String.valueOf(element);
    }
}
