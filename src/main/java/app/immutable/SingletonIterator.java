/*
 * Yields its element exactly once. consumed starts false, the first next sets it and returns the
 * element, and every later next throws NoSuchElementException.
 */
package app.immutable;

import com.google.android.gms.internal.play_billing.n_2;

import java.util.NoSuchElementException;

/**
 * Iterator for singleton collections.
 */
public final class SingletonIterator extends n_2 {
    
    public boolean consumed;
    public final Object element;
    
    public SingletonIterator(Object element) {
        super(2);
        this.element = element;
    }
    
    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }
    
    @Override
    public final Object next() {
        if (!this.consumed) {
            this.consumed = true;
            return this.element;
        }
        throw new NoSuchElementException();
    }
}
