/*
 * Read-only iterator that passes hasNext through to the wrapped iterator and casts each element
 * from next to String, so a non-String element fails with ClassCastException. The iterator field
 * must be set before the first call, and remove always throws.
 */
package app.measurement;

import java.util.Iterator;

public final class StringIterator implements Iterator {
    public Iterator iterator;

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return (String) this.iterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
