// Stand-in for Firebase Authentication: FirebaseUser (plain stand-in).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

/** A signed-in user: uid, name and e-mail as given at sign-in, no photo, e-mail verified unless signed in unverified. */
public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;
    boolean emailVerified = true;

    protected FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in users have no photo. */
    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Nothing to fetch; a finished task. */
    public Task<Void> reload() {
        // isEmailVerified stays as it was in this stub; the library's reload refreshes it from the
        // server.
        return new Task<>(null, null);
    }

    /** Nothing is sent; a finished task. */
    public Task<Void> sendEmailVerification() {
        return new Task<>(null, null);
    }

    /** One provider entry: the user's own data. */
    public List<UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
