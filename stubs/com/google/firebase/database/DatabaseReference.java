// Stand-in for the Firebase realtime database: DatabaseReference (a location that can be written).
package com.google.firebase.database;

import com.google.android.gms.f.k;
import com.google.firebase.a.e_2;
import com.google.firebase.a.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A Query without ordering or limits, at a path, that can also write. */
public class DatabaseReference extends m {
    protected DatabaseReference(List<String> path) {
        super(path);
    }

    private List<String> path() {
        return ((Query) this).path;
    }

    /** child */
    public e_2 a(String child) {
        List<String> childPath = new ArrayList<>(path());
        childPath.addAll(Store.split(child));
        return new e_2(childPath);
    }

    public e_2 child(String child) {
        return a(child);
    }

    /** push: a child with a new key that sorts after every earlier one. */
    public e_2 a() {
        return a(Store.pushKey());
    }


    /** setValue: String, Number, Boolean, Map (nested) or List; null removes. */
    public k<Void> a(Object value) {
        Store.write(Collections.singletonMap(path(), value));
        return new k<>(null, null);
    }

    public k<Void> setValue(Object value) {
        return a(value);
    }

    /** removeValue */
    public k<Void> b() {
        return a((Object) null);
    }


    /** getKey: the last part of the path, null at the root. */
    public String d() {
        List<String> path = path();
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public String getKey() {
        return d();
    }
}
