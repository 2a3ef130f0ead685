// Stand-in for Firebase Authentication: FirebaseAuth (plain stand-in, nobody signed in at start).
package com.google.firebase.auth;

/** Holds the signed-in user of the process; the stand-in sign-in screen signs users in. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // No FirebaseApp is needed in this stub; the library throws IllegalStateException when the
        // default app is not initialized.
        return INSTANCE;
    }

    /** Null while nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Not part of the library: signs a user in, with a verified e-mail. Called by the stand-in
     * sign-in screen (com.firebase.ui.auth.SignInScreen); tests may call it too.
     */
    public FirebaseUser signIn(String uid, String displayName, String email) {
        currentUser = new FirebaseUser(uid, displayName, email);
        return currentUser;
    }

    /** Not part of the library: as signIn, but the e-mail is not verified yet (tests call it). */
    public FirebaseUser signInUnverified(String uid, String displayName, String email) {
        signIn(uid, displayName, email).emailVerified = false;
        return currentUser;
    }
}
