/*
 * Bidirectional read-only cursor over an ImmutableList that fetches each element through get.
 * position sits between elements, from 0 to size: next reads at position and then advances, and
 * previous steps back and then reads. add and set throw.
 */
package app.immutable;

import com.google.android.gms.internal.play_billing.n_2;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import checks.Indexes;

/**
 * Read-only list iterator over an immutable list.
 */
public final class IndexedListIterator extends n_2 implements ListIterator {
    
    /**
     * Read once at construction; hasNext compares against this stored value, not the list's
     * current size.
     */
    public final int size;
    public int position;
    public final ImmutableList list;
    
    public IndexedListIterator(ImmutableList impl, int position) {
        super(2);
        int size = impl.size();
        Indexes.checkPositionIndex(position, size);
        this.size = size;
        this.position = position;
        this.list = impl;
    }
    
    public final Object getElement(int index) {
        return this.list.get(index);
    }
    
    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final boolean hasNext() {
        return this.position < this.size;
    }
    
    @Override
    public final boolean hasPrevious() {
        return this.position > 0;
    }
    
    @Override
    public final Object next() {
        if (hasNext()) {
            // Post-increment returns the element at the old position and leaves the cursor after
            // it.
            return getElement(this.position++);
        }
        throw new NoSuchElementException();
    }
    
    @Override
    public final int nextIndex() {
        return this.position;
    }
    
    @Override
    public final Object previous() {
        if (hasPrevious()) {
            // Pre-decrement moves first, so a forward next followed by previous returns the same
            // element.
            return getElement(--this.position);
        }
        throw new NoSuchElementException();
    }
    
    @Override
    public final int previousIndex() {
        // Gives -1 when the cursor is at the start, following the ListIterator convention.
        return this.position - 1;
    }
    
    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
