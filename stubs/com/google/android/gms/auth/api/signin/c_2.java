// Stand-in for Play services: short name of GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

public class c_2 extends GoogleSignInClient {
    c_2() {
    }
}
