// Stand-in for the Firebase realtime database: short name of DatabaseError.
package com.google.firebase.a;

import com.google.firebase.database.DatabaseError;

public class c_2 extends DatabaseError {
}
