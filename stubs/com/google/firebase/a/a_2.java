// Stand-in for the Firebase realtime database: short name of ChildEventListener.
package com.google.firebase.a;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface a_2 extends ChildEventListener {
    void onChildAdded(b_2 snapshot, String previousChildKey);

    void onChildChanged(b_2 snapshot, String previousChildKey);

    void onChildRemoved(b_2 snapshot);

    void onChildMoved(b_2 snapshot, String previousChildKey);

    void onCancelled(c_2 error);

    @Override
    default void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
        onChildAdded((b_2) snapshot, previousChildKey);
    }

    @Override
    default void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
        onChildChanged((b_2) snapshot, previousChildKey);
    }

    @Override
    default void onChildRemoved(DataSnapshot snapshot) {
        onChildRemoved((b_2) snapshot);
    }

    @Override
    default void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
        onChildMoved((b_2) snapshot, previousChildKey);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        onCancelled((c_2) error);
    }
}
