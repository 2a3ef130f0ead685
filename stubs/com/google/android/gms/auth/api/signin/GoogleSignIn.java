// Stand-in for Play services' GoogleSignIn: no account is ever signed in (silent sign-in fails and
// the sign-in intent brings none back).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public class GoogleSignIn {
    GoogleSignIn() {
    }

    /** Always null: nobody signs in through this stand-in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope scope) {
        // Always false, even for a scope that was requested; the library checks the scopes the
        // account was granted.
        return false;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
