// Stand-in for the Firebase realtime database: Query (ordering, filters, listeners).
package com.google.firebase.database;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A location in the tree with optional ordering, bounds and limits. Immutable. */
public class Query {
    private enum Order { KEY, CHILD, VALUE }

    final List<String> path;
    private Order order = Order.KEY;
    private List<String> orderChild;
    private Object equal;
    private boolean hasEqual;
    private Object start;
    private boolean hasStart;
    private int first;
    private int last;

    protected Query(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query query = new Query(path);
        Query q = query;
        q.order = order;
        q.orderChild = orderChild;
        q.equal = equal;
        q.hasEqual = hasEqual;
        q.start = start;
        q.hasStart = hasStart;
        q.first = first;
        q.last = last;
        return query;
    }

    private boolean isPlain() {
        return order == Order.KEY && !hasEqual && !hasStart && first == 0 && last == 0;
    }

    public Query orderByKey() {
        Query query = copy();
        query.order = Order.KEY;
        return query;
    }

    /**
     * A second orderBy call just replaces the first here; the library throws
     * IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        Query query = copy();
        query.order = Order.CHILD;
        query.orderChild = Store.split(child);
        return query;
    }

    public Query orderByValue() {
        Query query = copy();
        query.order = Order.VALUE;
        return query;
    }

    /**
     * Only String bounds exist here, and no earlier bound is checked; the library also takes
     * double and boolean values and an optional key, and throws if a start or end bound is already
     * set.
     */
    public Query equalTo(String value) {
        Query query = copy();
        query.equal = value;
        query.hasEqual = true;
        return query;
    }

    public Query startAt(String value) {
        Query query = copy();
        query.start = value;
        query.hasStart = true;
        return query;
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        // Any earlier limit, first or last, is silently replaced here; the library throws
        // IllegalArgumentException if a limit was already set.
        Query query = copy();
        query.first = limit;
        query.last = 0;
        return query;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        Query query = copy();
        query.last = limit;
        query.first = 0;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Delivers the data now and again after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.Registration registration = new Store.Registration(this, listener, null);
        Store.registrations.add(registration);
        registration.start();
        return listener;
    }

    /** The live value listener added at this location hears nothing more. */
    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    /** Delivers the data once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Store.Registration(this, listener, null).start();
    }

    /** Calls onChildAdded for every child now, then each later change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.Registration registration = new Store.Registration(this, null, listener);
        Store.registrations.add(registration);
        registration.start();
        return listener;
    }

    /** The child listener added at this location gets no more events. */
    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        for (Store.Registration registration : new ArrayList<>(Store.registrations)) {
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(path)) {
                registration.active = false;
                Store.registrations.remove(registration);
            }
        }
    }


    /** The data this query selects now, with its children's keys in the query's order. */
    @SuppressWarnings("unchecked")
    Result evaluate() {
        Object node = Store.copy(Store.get(path));
        if (!(node instanceof TreeMap)) {
            return new Result(isPlain() ? node : null, new ArrayList<>());
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        entries.sort((x, y) -> {
            int c = order == Order.KEY ? 0 : Store.compareValues(sortValue(x), sortValue(y));
            return c != 0 ? c : Store.KEYS.compare(x.getKey(), y.getKey());
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (hasEqual && compareToBound(entry, equal) != 0) {
                continue;
            }
            if (hasStart && compareToBound(entry, start) < 0) {
                continue;
            }
            kept.add(entry);
        }
        if (first > 0 && kept.size() > first) {
            kept = kept.subList(0, first);
        }
        if (last > 0 && kept.size() > last) {
            kept = kept.subList(kept.size() - last, kept.size());
        }
        TreeMap<String, Object> value = new TreeMap<>(Store.KEYS);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> entry : kept) {
            value.put(entry.getKey(), entry.getValue());
            keys.add(entry.getKey());
        }
        return new Result(value.isEmpty() ? null : value, keys);
    }

    private Object sortValue(Map.Entry<String, Object> entry) {
        if (order == Order.VALUE) {
            return entry.getValue();
        }
        Object node = entry.getValue();
        for (String key : orderChild) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private int compareToBound(Map.Entry<String, Object> entry, Object bound) {
        if (order == Order.KEY) {
            return Store.KEYS.compare(entry.getKey(), String.valueOf(bound));
        }
        return Store.compareValues(sortValue(entry), bound);
    }

    /** What a query selected: the value (a copy) and its children's keys in order. */
    static final class Result {
        final Object value;
        final List<String> order;

        Result(Object value, List<String> order) {
            this.value = value;
            this.order = order;
        }

        Object childValue(String key) {
            return value instanceof TreeMap ? ((TreeMap<?, ?>) value).get(key) : null;
        }

        DataSnapshot snapshot(Query query) {
            return new DataSnapshot(query.getRef(), value, order);
        }

        DataSnapshot child(Query query, String key) {
            return new DataSnapshot(query.getRef().child(key), childValue(key), null);
        }
    }
}
