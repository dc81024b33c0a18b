/*
 * Builds hash sets from arrays and defines the set equality its subclasses share. construct sizes
 * an open-addressing table with chooseTableSize and probes linearly to drop duplicates. It
 * compacts the distinct elements to the front of the caller's array. It then returns
 * RegularImmutableSet.EMPTY_SET, a SingletonImmutableSet, or a RegularImmutableSet that keeps both
 * the compacted array and the table.
 */
package app.immutable;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import hashing.Hashing;

/**
 * An immutable set implementation.
 */
public abstract class ImmutableSet extends ImmutableCollection implements Set {
    
    public static final int ZERO = 0;
    
    /**
     * Cached list view of the elements; RegularImmutableSet fills it on first iteration.
     */
    public transient ImmutableList asList;
    
    // Smallest power of two table size that keeps the load factor under 0.7.
    public static int chooseTableSize(int setSize) {
        int max = Math.max(setSize, 2);
        if (max < 751619276) {
            // Example: setSize 5 gives highestOneBit(4) = 4 and i = 8, and 8 * 0.7 = 5.6 is not
            // below 5, so the result is 8; setSize 6 fails that test and doubles to 16. Sizes from
            // 751619276 up to just below 2^30 get a 2^30 table, and larger ones throw.
            int highestOneBit = Integer.highestOneBit(max - 1);
            int i = highestOneBit << 1;
            while (i * 0.7d < max) {
                i <<= 1;
            }
            return i;
        }
        boolean belowMaxTableSize = max < 1073741824;
        if (belowMaxTableSize) {
            return 1073741824;
        }
        throw new IllegalArgumentException("collection too large");
    }
    
    // Builds a set from the first n elements, dropping duplicates and compacting the array in place.
    public static ImmutableSet construct(int n, Object... elements) {
        switch (n) {
            case 0:
                return RegularImmutableSet.EMPTY_SET;
            case 1:
                Object[] array = {elements[0]};
                Objects.requireNonNull(array[0]);
                return new SingletonImmutableSet(array[0]);
            default:
                int tableSize = chooseTableSize(n);
                Object[] table = new Object[tableSize];
                int mask = tableSize - 1;
                int indexToWrite = 0;
                int hash = 0;
                // Each new distinct element is written back at indexToWrite, so
                // elements[0..indexToWrite) ends up holding the distinct values in first-seen
                // order; a null throws with its index. hash sums the hash codes of distinct
                // elements only, wrapping on int overflow.
                for (int index = 0; index < n; index++) {
                    Object element = elements[index];
                    if (element == null) {
                        throw new NullPointerException(new StringBuilder(20).append("at index ").append(index).toString());
                    }
                    int hashCode = element.hashCode();
                    int smear = Hashing.smear(hashCode);
                    while (true) {
                        int slot = smear & mask;
                        Object e = table[slot];
                        if (e == null) {
                            elements[indexToWrite] = element;
                            table[slot] = element;
                            hash += hashCode;
                            indexToWrite++;
                            break;
                        } else if (e.equals(element)) {
                            break;
                        } else {
                            // Linear probing moves to the next slot, and the mask wraps past the
                            // table end; the 0.7 load bound leaves an empty slot, so the loop
                            // ends.
                            smear++;
                        }
                    }
                }
                // Clears the tail so the array keeps no leftover duplicates past the distinct
                // prefix.
                Arrays.fill(elements, indexToWrite, n, null);
                if (indexToWrite == 1) {
                    Object[] array2 = {elements[0]};
                    Objects.requireNonNull(array2[0]);
                    return new SingletonImmutableSet(array2[0]);
                } else if (chooseTableSize(indexToWrite) < tableSize / 2) {
                    return construct(indexToWrite, elements);
                } else {
                    int length = elements.length;
                    // The array is trimmed only when less than three quarters of it is used: with
                    // length 10 the bound is 5 + 2 = 7, so 3 distinct elements are copied out
                    // while 8 keep the array as is.
                    Object[] storedElements = (indexToWrite < (length >> 1) + (length >> 2)) ? Arrays.copyOf(elements, indexToWrite) : elements;
                    return new RegularImmutableSet(hash, mask, indexToWrite, storedElements, table);
                }
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ImmutableSet) {
            // Two RegularImmutableSet instances with different cached hashes cannot be equal, so
            // this skips the containsAll scan.
            if (((this instanceof RegularImmutableSet) && o.getClass() == RegularImmutableSet.class && hashCode() != o.hashCode())) {
                return false;
            }
        }
        if (this != o) {
            if (o instanceof Set) {
                Set set = (Set) o;
                try {
                    if (size() == set.size() && containsAll(set)) {
                        return true;
                    }
                    return false;
                } catch (ClassCastException | NullPointerException unused) {
                    return false;
                }
            }
            return false;
        }
        return true;
    }
    
    @Override
    public abstract int hashCode();
}
