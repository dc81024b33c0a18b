/*
 * Collects filter evaluation results for one app, keyed by an integer filter index. It keeps two
 * bitsets, the latest scaled timestamp per index, and a list of scaled timestamps per index. The
 * first constructor starts empty and marks the state complete. The second seeds the state from
 * earlier values and marks it not complete. applyFilterResult reads the index from the result's
 * filter and updates only the structures whose result field is non-null.
 */
package app.measurement;

import collections.CompactHashMap;
import collections.CompactMap;

import com.google.android.gms.internal.measurement.n7_2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class FilterState {
    public final MeasurementHost host;
    public final String appId;
    public final boolean complete;
    public final java.util.BitSet valueBits;
    public final java.util.BitSet valueSet;
    /**
     * Maps an index to one Long, the largest scaled timestamp seen for it.
     */
    public final CompactHashMap timestampsByIndex;
    /**
     * Maps an index to a List of scaled Long timestamps.
     */
    public final CompactHashMap timestampLists;
    public com.google.android.gms.internal.measurement.o3_2 filterProto;

    public FilterState(MeasurementHost host, String appId) {
        this.host = host;
        this.appId = appId;
        this.complete = true;
        this.valueBits = new java.util.BitSet();
        this.valueSet = new java.util.BitSet();
        this.timestampsByIndex = new CompactHashMap();
        this.timestampLists = new CompactHashMap();
    }

    public FilterState(MeasurementHost host, String appId, com.google.android.gms.internal.measurement.o3_2 filterProto, java.util.BitSet valueBits, java.util.BitSet valueSet, CompactHashMap timestampsByIndex, CompactHashMap timestamps) {
        this.host = host;
        this.appId = appId;
        this.valueBits = valueBits;
        this.valueSet = valueSet;
        this.timestampsByIndex = timestampsByIndex;
        this.timestampLists = new CompactHashMap();
        // Each seeded value becomes a one-element list. For example, {3: 50} becomes {3: [50]}.
        for (Integer key : (Iterable<Integer>) timestamps.keySet()) {
            ArrayList list = new ArrayList();
            list.add(timestamps.getOrDefault(key, null));
            this.timestampLists.put(key, list);
        }
        this.complete = false;
        this.filterProto = filterProto;
    }

    public final void applyFilterResult(FilterResult filterResult) {
        AppConfig appConfig = this.host.config;
        int index;
        // Type 0 and all other types store their filter as different classes, so the index is read
        // through a different accessor for each.
        switch (filterResult.type) {
            case 0:
                index = ((com.google.android.gms.internal.measurement.u1_2) filterResult.filter).q();
                break;
            default:
                index = ((com.google.android.gms.internal.measurement.a2_2) filterResult.filter).m();
                break;
        }
        Boolean setFlag = filterResult.setFlag;
        // A null flag leaves its bit untouched, so one result can set the valueSet bit without
        // changing valueBits, or the reverse.
        if (setFlag != null) {
            this.valueSet.set(index, setFlag.booleanValue());
        }
        Boolean valueFlag = filterResult.valueFlag;
        if (valueFlag != null) {
            this.valueBits.set(index, valueFlag.booleanValue());
        }
        if (filterResult.lastTimestamp != null) {
            CompactMap timestamps = this.timestampsByIndex;
            Long previous = (Long) timestamps.getOrDefault(Integer.valueOf(index), null);
            // Integer division truncates: 5,999 becomes 5. An equal value does not replace the
            // stored one.
            long seconds = filterResult.lastTimestamp / 1000L;
            // keep only the latest timestamp per index
            if (previous == null || seconds > previous) {
                timestamps.put(index, seconds);
            }
        }
        if (filterResult.sequenceTimestamp != null) {
            CompactMap lists = this.timestampLists;
            List list = (List) lists.getOrDefault(Integer.valueOf(index), null);
            // The list for an index is created on first use and stored before it is filled.
            if (list == null) {
                list = new ArrayList();
                lists.put(index, list);
            }
            int clearFirst;
            switch (filterResult.type) {
                case 0:
                    clearFirst = 0;
                    break;
                default:
                    clearFirst = 1;
                    break;
            }
            // Any type other than 0 empties the list before adding, so it ends up holding only the
            // newest entry; type 0 appends.
            if (clearFirst != 0) {
                list.clear();
            }
            n7_2.a();
            MeasurementConfig measurementConfig = appConfig.measurementConfig;
            ConfigKey configKey = Flags.SEQUENCE_DEDUPE;
            String appId = this.appId;
            // When the dedupe setting is on, a type 0 filter can also empty the list, depending on
            // its own flag.
            if (measurementConfig.isEnabled(appId, configKey)) {
                boolean clearOnMatch;
                switch (filterResult.type) {
                    case 0:
                        clearOnMatch = ((com.google.android.gms.internal.measurement.u1_2) filterResult.filter).y();
                        break;
                    default:
                        clearOnMatch = false;
                        break;
                }
                if (clearOnMatch) {
                    list.clear();
                }
            }
            n7_2.a();
            // With dedupe on, a value is added only if it is not already present, so inputs 2,100
            // and 2,900 both scale to 2 and the second is skipped. With dedupe off, every value is
            // appended.
            if (appConfig.measurementConfig.isEnabled(appId, configKey)) {
                long seconds = filterResult.sequenceTimestamp / 1000L;
                if (!list.contains(seconds)) {
                    list.add(Long.valueOf(seconds));
                    return;
                }
            } else {
                list.add(Long.valueOf(filterResult.sequenceTimestamp.longValue() / 1000L));
            }
        }
    }
}
