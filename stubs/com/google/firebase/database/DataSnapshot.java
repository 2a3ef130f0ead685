// Stand-in for the Firebase realtime database: DataSnapshot (a copy of the data at a location).
package com.google.firebase.database;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Data read at one moment; later writes do not change it. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    /** order: the children's keys in a query's order, or null for key order. */
    protected DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map&lt;String, Object&gt; (or a List, see toJava) for a node with children, else String, Long, Double, Boolean. */
    public Object getValue() {
        return toJava(value);
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? ((TreeMap<?, ?>) value).size() : 0;
    }


    public DatabaseReference getRef() {
        return ref;
    }


    public String getKey() {
        return ref.getKey();
    }

    /** The data at a relative path (missing data gives a snapshot that does not exist). */
    public DataSnapshot child(String path) {
        // No path check in this stub; the library throws DatabaseException for a path containing
        // '.', '#', '$', '[' or ']'.
        Object node = value;
        for (String key : Store.split(path)) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    /** getChildren, in the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            TreeMap<?, ?> map = (TreeMap<?, ?>) value;
            List<String> keys = new ArrayList<>();
            if (order != null) {
                keys.addAll(order);
            } else {
                for (Object key : map.keySet()) {
                    keys.add((String) key);
                }
            }
            for (String key : keys) {
                children.add(new DataSnapshot(ref.child(key), map.get(key), null));
            }
        }
        return children;
    }

    /** Nodes whose keys are all integers, filling more than half of 0..max, come back as a List. */
    private static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        int max = -1;
        for (Object key : ((TreeMap<?, ?>) node).keySet()) {
            max = ((String) key).matches("0|[1-9][0-9]{0,8}") && max != -2
                    ? Math.max(max, Integer.parseInt((String) key)) : -2;
        }
        if (max >= 0 && max < 2 * ((TreeMap<?, ?>) node).size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(((TreeMap<?, ?>) node).get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }
}
