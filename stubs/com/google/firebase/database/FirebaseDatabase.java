// Stand-in for the Firebase realtime database: FirebaseDatabase (the in-memory tree's entry point).
package com.google.firebase.database;

import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;

import java.util.ArrayList;

/** One instance for the whole process; all references share the tree in {@link Store}. */
public class FirebaseDatabase {
    private static final g_2 INSTANCE = new g_2();

    protected FirebaseDatabase() {
    }

    /** getInstance */
    public static g_2 a() {
        return INSTANCE;
    }

    public static g_2 getInstance() {
        return a();
    }

    /** getReference: the root of the tree. */
    public e_2 b() {
        return new e_2(new ArrayList<>());
    }

    public e_2 getReference() {
        return b();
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
