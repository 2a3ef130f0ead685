// Stand-in for Play services: short name of GoogleSignIn.
package com.google.android.gms.auth.api.signin;

public class a_2 extends GoogleSignIn {
    private a_2() {
    }
}
