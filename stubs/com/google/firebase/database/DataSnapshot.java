// Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase): a copy of the value
// at one path, a child map for a node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final boolean orderByValue;

    DataSnapshot(String key, Object value, boolean orderByValue) {
        this.key = key;
        this.value = value;
        this.orderByValue = orderByValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns what was written, such as an Integer, where Firebase gives whole numbers as Long.
     */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        return type.cast(value);
    }

    /**
     * The children in key order, or in value order (numbers before strings, then by key) when
     * the query asked for it.
     */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue(), false));
            }
        }
        if (orderByValue) {
            // The sort is stable, so equal values stay in key order.
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    // Booleans rank after strings here, where Firebase sorts false and true before
                    // numbers.
                    int byKind = Integer.compare(kind(a.value), kind(b.value));
                    if (byKind != 0) {
                        return byKind;
                    }
                    if (a.value instanceof Number) {
                        return Double.compare(((Number) a.value).doubleValue(), ((Number) b.value).doubleValue());
                    }
                    if (a.value instanceof String) {
                        return ((String) a.value).compareTo((String) b.value);
                    }
                    return 0;
                }
            });
        }
        return children;
    }

    private static int kind(Object value) {
        if (value instanceof Number) {
            return 0;
        }
        return value instanceof String ? 1 : 2;
    }
}
