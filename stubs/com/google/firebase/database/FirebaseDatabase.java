// Stand-in for the Firebase realtime database: FirebaseDatabase (the in-memory tree's entry point).
package com.google.firebase.database;


import java.util.ArrayList;

/** One instance for the whole process; all references share the tree in {@link Store}. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    protected FirebaseDatabase() {
    }

    /**
     * Works without an initialized FirebaseApp here, unlike the library, which throws
     * IllegalStateException then.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** Only a flag here: the real service stops syncing; writes still apply locally either way. */
    public void goOffline() {
        Store.online = false;
    }

    public void goOnline() {
        Store.online = true;
    }

    /**
     * Not part of the library and not called by the app: empties the whole tree and drops every
     * listener, for tests that need a clean database.
     */
    public static void reset() {
        Store.reset();
    }
}
