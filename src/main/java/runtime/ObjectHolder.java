/*
 * Mutable box for any object; toString prints the held value or "null".
 */
package runtime;

import java.io.Serializable;

public final class ObjectHolder implements Serializable {

    public Object element;

    public String toString() {
        return String.valueOf(element);
    }
}
