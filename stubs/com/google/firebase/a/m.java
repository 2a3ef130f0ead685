// Stand-in for the Firebase realtime database: short name of Query.
package com.google.firebase.a;

import com.google.firebase.database.Query;

import java.util.List;

public class m extends Query {
    public m(List<String> path) {
        super(path);
    }
}
