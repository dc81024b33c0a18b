/*
 * Holds one IndexedArray. When a() runs, it throws if any entry exists, and otherwise nulls every
 * value slot below count and marks the array empty.
 */
package app.viewmodel;

import androidx.lifecycle.s_2;

import containers.IndexedArray;

public class ListViewModel extends s_2 {
    public final IndexedArray store;

    public ListViewModel() {
        IndexedArray entries = new IndexedArray();
        this.store = entries;
    }

    @Override
    public final void a() {
        IndexedArray entries = this.store;
        if (entries.size() > 0) {
            // A stored entry never has the expected type, so the cast always fails
            entries.valueAt(0).getClass();
            throw new ClassCastException();
        }
        // Nulling the slots drops their references so the objects can be collected, and count 0
        // with dirty false marks the array empty.
        int positionCount = entries.count;
        Object[] values = entries.values;
        for (int index = 0; index < positionCount; index++) {
            values[index] = null;
        }
        entries.count = 0;
        entries.dirty = false;
    }
}
