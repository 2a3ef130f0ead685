// Stand-in for Firebase Authentication: short name of FirebaseUser.
package com.google.firebase.auth;

public class r extends FirebaseUser {
    r(String uid, String displayName, String email) {
        super(uid, displayName, email);
    }
}
