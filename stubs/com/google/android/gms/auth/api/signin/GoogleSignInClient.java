// Stand-in for Play services' GoogleSignInClient: silent sign-in fails; the sign-in intent starts
// nothing that answers with an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Made by GoogleSignIn.getClient. */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** A failed task: no account is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        // Fails with a plain Exception; in the library a failed task carries an ApiException.
        return new Task<>(null, new Exception("Sign-in required"));
    }

    /**
     * An intent for the library's sign-in screen, which is not installed here: started for a
     * result it brings back no account (the callers ignore its result).
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
