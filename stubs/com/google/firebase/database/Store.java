// Stand-in for the Firebase realtime database: the in-memory tree shared by the whole process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree: inner nodes are TreeMaps in key order, leaves are String, Long, Double or Boolean.
 * Writes apply at once; listeners are evaluated at once and their callbacks posted to the main
 * looper, so they run after the call that caused them returns.
 */
final class Store {
    /** Integer keys first, in numeric order, then the other keys in string order. */
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = intKey(a);
        Long y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    static TreeMap<String, Object> root = new TreeMap<>(KEYS);
    static List<Registration> registrations = new ArrayList<>();
    static boolean online = true;

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    private Store() {
    }

    private static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    static void reset() {
        root = new TreeMap<>(KEYS);
        for (Registration registration : registrations) {
            registration.active = false;
        }
        registrations = new ArrayList<>();
        online = true;
    }

    /** A new key that sorts after every key made before it: 8 characters of time, 12 of count. */
    static synchronized String pushKey() {
        // The last 12 characters are a process-wide counter here, where the library uses random
        // characters (incremented within one millisecond), so these keys restart from the same
        // sequence in every process.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        pushCounter++;
        return encode(now, 8) + encode(pushCounter, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The stored node at a path, or null. */
    static Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes a value (null removes) at each path of the map, then notifies the listeners. */
    static void write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            put(change.getKey(), normalize(change.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            // A leaf written at the root leaves an empty tree here, whereas the library keeps that
            // leaf as the root's value.
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>(KEYS);
            return;
        }
        TreeMap<String, Object> node = root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (String key : path.subList(0, path.size() - 1)) {
            if (value == null && !(node.get(key) instanceof TreeMap)) {
                return;
            }
            if (!(node.get(key) instanceof TreeMap)) {
                node.put(key, new TreeMap<String, Object>(KEYS));
            }
            parents.add(node);
            node = (TreeMap<String, Object>) node.get(key);
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // Nodes left without children no longer exist.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    /** The stored form of a written value: Long for integral numbers, TreeMap for maps. */
    static Object normalize(Object value) {
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEYS);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value == null) {
            return null;
        }
        // Other objects are rejected here, whereas the library maps custom classes through their
        // public getters and fields.
        throw new IllegalArgumentException("Cannot store a value of " + value.getClass());
    }

    /** A deep copy of a stored node, so that snapshots keep their values after later writes. */
    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** Order of values: null, false, true, numbers, strings, then nodes with children. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    /** A listener added to a query: value (single or live) or child events. */
    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean active = true;
        Query.Result last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Delivers the present data: the whole value, or one onChildAdded per child. */
        void start() {
            last = query.evaluate();
            final Query.Result now = last;
            if (valueListener != null) {
                post(() -> valueListener.onDataChange(now.snapshot(query)));
            } else {
                String previous = null;
                for (String key : now.order) {
                    final String previousKey = previous;
                    final DataSnapshot child = now.child(query, key);
                    post(() -> childListener.onChildAdded(child, previousKey));
                    previous = key;
                }
            }
        }

        /** After a write: delivers what changed since the last delivery. */
        void update() {
            final Query.Result before = last;
            final Query.Result now = query.evaluate();
            last = now;
            if (valueListener != null) {
                if (!Objects.equals(before.value, now.value) || !before.order.equals(now.order)) {
                    post(() -> valueListener.onDataChange(now.snapshot(query)));
                }
                return;
            }
            // A child whose position in the query's order changes gets no onChildMoved here, only
            // onChildChanged when its value differs; the library reports the move as well.
            for (String key : before.order) {
                if (!now.order.contains(key)) {
                    final DataSnapshot child = before.child(query, key);
                    post(() -> childListener.onChildRemoved(child));
                }
            }
            String previous = null;
            for (String key : now.order) {
                final String previousKey = previous;
                final DataSnapshot child = now.child(query, key);
                if (!before.order.contains(key)) {
                    post(() -> childListener.onChildAdded(child, previousKey));
                } else if (!Objects.equals(before.childValue(key), now.childValue(key))) {
                    post(() -> childListener.onChildChanged(child, previousKey));
                }
                previous = key;
            }
        }

        private void post(final Runnable callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    callback.run();
                }
            });
        }
    }
}
