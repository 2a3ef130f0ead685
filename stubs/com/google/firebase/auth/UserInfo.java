// Stand-in for Firebase Authentication: UserInfo (provider data of a user).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    Uri getPhotoUrl();
}
