/*
 * Keeps queries and their live listeners in two parallel lists, so that one call detaches them
 * all.
 */
package cyrimex.geotest;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The live value listeners a screen adds, kept with their queries so that the screen removes them
 * all when it is destroyed.
 */
class LiveListeners {
    private final ArrayList<Query> queries = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();

    /** Adds the live listener at the query and keeps both. */
    void add(Query query, ValueEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        query.addValueEventListener(listener);
    }

    /** Removes every listener kept. */
    void removeAll() {
        // Index i of queries pairs with index i of listeners, because add appends to both.
        // Clearing afterwards makes a second removeAll do nothing.
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).removeEventListener(listeners.get(i));
        }
        queries.clear();
        listeners.clear();
    }
}
