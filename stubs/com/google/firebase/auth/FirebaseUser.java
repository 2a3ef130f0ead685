// Stand-in for Firebase Authentication: FirebaseUser (plain stand-in).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.f.k;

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

    /** getUid */
    public String a() {
        return uid;
    }

    public String getUid() {
        return a();
    }

    /** getDisplayName */
    public String g() {
        return displayName;
    }

    public String getDisplayName() {
        return g();
    }

    /** getEmail */
    public String i() {
        return email;
    }

    public String getEmail() {
        return i();
    }

    /** getPhotoUrl: the stand-in users have no photo. */
    public Uri h() {
        return null;
    }

    @Override
    public Uri getPhotoUrl() {
        return h();
    }

    /** isEmailVerified */
    public boolean t() {
        return emailVerified;
    }

    public boolean isEmailVerified() {
        return t();
    }

    /** reload: nothing to fetch; a finished task. */
    public k<Void> l() {
        return new k<>(null, null);
    }

    /** Nothing is sent; a finished task. */
    public k<Void> sendEmailVerification() {
        return new k<>(null, null);
    }

    /** One provider entry: the user's own data. */
    public List<UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
