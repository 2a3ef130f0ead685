// Stand-in for the Firebase realtime database: short name of FirebaseDatabase.
package com.google.firebase.a;

import com.google.firebase.database.FirebaseDatabase;

public class g_2 extends FirebaseDatabase {
}
