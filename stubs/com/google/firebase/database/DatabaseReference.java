// Stand-in for the Firebase realtime database: DatabaseReference (a location that can be written).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A Query without ordering or limits, at a path, that can also write. */
public class DatabaseReference extends Query {
    protected DatabaseReference(List<String> path) {
        super(path);
    }

    private List<String> path() {
        return ((Query) this).path;
    }

    public DatabaseReference child(String child) {
        List<String> childPath = new ArrayList<>(path());
        childPath.addAll(Store.split(child));
        return new DatabaseReference(childPath);
    }

    /** A child with a new key that sorts after every earlier one. */
    public DatabaseReference push() {
        return child(Store.pushKey());
    }


    /** String, Number, Boolean, Map (nested) or List; null removes. */
    public Task<Void> setValue(Object value) {
        Store.write(Collections.singletonMap(path(), value));
        // The task comes back already complete here, whereas the library completes it only once
        // the server confirms the write.
        return new Task<>(null, null);
    }

    public Task<Void> removeValue() {
        return setValue((Object) null);
    }


    /** The last part of the path, null at the root. */
    public String getKey() {
        List<String> path = path();
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

}
