// Stand-in for the Firebase realtime database: short name of ValueEventListener.
package com.google.firebase.a;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public interface p extends ValueEventListener {
    void onDataChange(b_2 snapshot);

    void onCancelled(c_2 error);

    @Override
    default void onDataChange(DataSnapshot snapshot) {
        onDataChange((b_2) snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        onCancelled((c_2) error);
    }
}
