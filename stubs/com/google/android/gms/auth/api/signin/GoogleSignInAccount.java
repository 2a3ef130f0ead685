// Stand-in for Play services' GoogleSignInAccount: the app only passes accounts around.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
