/*
 * Immutable list over the first size slots of an array, which may be longer than size; the
 * constructor stores the caller's array without copying it. backingArray, backingArrayStart and
 * backingArrayEnd expose that array as the range [0, size), so views and copies read it without
 * extra allocation.
 */
package app.immutable;

import java.util.Objects;

import checks.Indexes;

/**
 * An immutable list backed by an array.
 */
public final class EmptyImmutableList extends ImmutableList {
    
    public final transient Object[] elements;
    public final transient int size;
    
    public static final EmptyImmutableList EMPTY;
    
    static {
        // A shared zero-size instance, built once when the class loads.
        EMPTY = new EmptyImmutableList(0, new Object[0]);
    }
    
    public EmptyImmutableList(int size, Object[] elements) {
        this.elements = elements;
        this.size = size;
    }
    
    @Override
    public final Object[] backingArray() {
        return this.elements;
    }
    
    @Override
    public final int backingArrayEnd() {
        return this.size;
    }
    
    @Override
    public final int backingArrayStart() {
        return 0;
    }
    
    @Override
    public final int copyInto(Object[] dest) {
        Object[] objArr = this.elements;
        int length = this.size;
        System.arraycopy(objArr, 0, dest, 0, length);
        return length;
    }
    
    @Override
    public final Object get(int index) {
        Indexes.checkElementIndex(index, this.size);
        Object element = this.elements[index];
        // Null slots are rejected on read with a NullPointerException.
        Objects.requireNonNull(element);
        return element;
    }
    
    @Override
    public final int size() {
        return this.size;
    }
}
