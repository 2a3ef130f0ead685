// Stand-in for the Firebase realtime database: DatabaseError (never raised by the in-memory tree).
package com.google.firebase.database;

public class DatabaseError {
    protected DatabaseError() {
    }
}
