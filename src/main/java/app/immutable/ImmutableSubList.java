/*
 * A window of size elements starting offset positions into a base list, sharing base's backing
 * array. Reads check the index against the window and then delegate to base at index + offset. The
 * backing array bounds add offset to base's own start, so nested windows resolve to one absolute
 * range.
 */
package app.immutable;

import java.util.Iterator;
import java.util.ListIterator;

import checks.Indexes;

/**
 * A sublist view of an immutable list.
 */
public final class ImmutableSubList extends ImmutableList {
    
    public final transient int offset;
    public final transient int size;
    public final ImmutableList base;
    
    public ImmutableSubList(ImmutableList parent, int offset, int size) {
        super();
        this.base = parent;
        this.offset = offset;
        this.size = size;
    }
    
    @Override
    public final Object[] backingArray() {
        return this.base.backingArray();
    }
    
    @Override
    public final int backingArrayEnd() {
        return this.base.backingArrayStart() + this.offset + this.size;
    }
    
    @Override
    public final int backingArrayStart() {
        return this.base.backingArrayStart() + this.offset;
    }
    
    @Override
    public final Object get(int index) {
        Indexes.checkElementIndex(index, this.size);
        return this.base.get(index + this.offset);
    }
    
    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }
    
    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }
    
    @Override
    public final int size() {
        return this.size;
    }
    
    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        Indexes.checkRangeBounds(fromIndex, toIndex, this.size);
        // Slicing goes straight to base with the offset added, so a sublist of a sublist points at
        // base instead of stacking views; for example, with offset 2, subList(1, 3) asks base for
        // 3..5.
        return this.base.subList(this.offset + fromIndex, this.offset + toIndex);
    }
}
