/*
 * Hash set that holds its distinct elements twice. elements keeps them in the order construct kept
 * them, for iteration and copying, and a power-of-two table is probed linearly for contains. mask
 * is the table length minus one, hash is the precomputed set hash code, and size counts the valid
 * prefix of elements.
 */
package app.immutable;

import java.util.Iterator;

import hashing.Hashing;

/**
 * A regular immutable set implementation using hash table.
 */
public final class RegularImmutableSet extends ImmutableSet {
    
    public static final RegularImmutableSet EMPTY_SET;
    public static final Object[] EMPTY_ELEMENTS = new Object[0];
    public final transient Object[] elements;
    public final transient int hash;
    public final transient int size;
    public final transient Object[] table;
    public final transient int mask;
    
    static {
        // The empty set has a zero-length table; contains checks the length before masking, so it
        // reads no slot.
        RegularImmutableSet regularImmutableSet = new RegularImmutableSet(0, 0, 0, EMPTY_ELEMENTS, EMPTY_ELEMENTS);
        EMPTY_SET = regularImmutableSet;
    }
    
    public RegularImmutableSet(int hashValue, int mask, int size, Object[] elements, Object[] table) {
        this.elements = elements;
        this.hash = hashValue;
        this.table = table;
        this.mask = mask;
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
    public final boolean contains(Object o) {
        if (o == null || this.table.length == 0) {
            return false;
        }
        int hashCode = o == null ? 0 : o.hashCode();
        // Probing matches construct: start at the smeared hash masked to the table, then move one
        // slot at a time until a match or an empty slot ends the search. construct's load bound
        // ensures an empty slot exists.
        int smear = Hashing.smear(hashCode);
        while (true) {
            int i = smear & this.mask;
            Object e = this.table[i];
            if (e == null) {
                return false;
            }
            if (e.equals(o)) {
                return true;
            }
            smear = i + 1;
        }
    }
    
    @Override
    public final int copyInto(Object[] dest) {
        Object[] objArr = this.elements;
        // Only the first size slots are copied, since elements may be longer than size.
        int length = this.size;
        System.arraycopy(objArr, 0, dest, 0, length);
        return length;
    }
    
    @Override
    public final int hashCode() {
        return this.hash;
    }
    
    @Override
    public final Iterator iterator() {
        // The list view is built on the first iteration and kept in asList, and later calls reuse
        // it.
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            Object[] objArr = this.elements;
            int i = this.size;
            ImmutableList asImmutableList = ImmutableList.asImmutableList(i, objArr);
            this.asList = asImmutableList;
            immutableList = asImmutableList;
        }
        return immutableList.listIterator(0);
    }
    
    @Override
    public final int size() {
        return this.size;
    }
}
