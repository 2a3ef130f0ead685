// Stand-in for the Firebase realtime database: short name of DataSnapshot.
package com.google.firebase.a;

import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class b_2 extends DataSnapshot {
    public b_2(e_2 ref, Object value, List<String> order) {
        super(ref, value, order);
    }
}
