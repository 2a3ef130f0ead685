// Stand-in for the Firebase realtime database: short name of DatabaseReference.
package com.google.firebase.a;

import com.google.firebase.database.DatabaseReference;

import java.util.List;

public class e_2 extends DatabaseReference {
    public e_2(List<String> path) {
        super(path);
    }
}
