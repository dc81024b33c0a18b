/*
 * One-element set whose membership, hash code and string form come straight from that element,
 * which construct has already checked for null.
 */
package app.immutable;

import java.util.Iterator;

/**
 * An immutable set implementation containing exactly one element.
 */
public final class SingletonImmutableSet extends ImmutableSet {
    
    public final transient Object element;
    
    public SingletonImmutableSet(Object element) {
        this.element = element;
    }
    
    @Override
    public final boolean contains(Object target) {
        return this.element.equals(target);
    }
    
    /**
     * dest must have at least one slot.
     */
    @Override
    public final int copyInto(Object[] dest) {
        dest[0] = this.element;
        return 1;
    }
    
    @Override
    public final int hashCode() {
        return this.element.hashCode();
    }
    
    @Override
    public final Iterator iterator() {
        return new SingletonIterator(this.element);
    }
    
    @Override
    public final int size() {
        return 1;
    }
    
    @Override
    public final String toString() {
        String elementText = this.element.toString();
        // Capacity is the element's text plus the two brackets; for example, "a" becomes "[a]".
        return new StringBuilder(String.valueOf(elementText).length() + 2).append('[').append(elementText).append(']').toString();
    }
}
