// Stand-in for Play services' AppInviteReferral: reads the invitation id and deep link from the
// intent's extras.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    /** Extra holding the invitation id. */
    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    /** Extra holding the deep link. */
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent != null && (intent.hasExtra(EXTRA_INVITATION_ID) || intent.hasExtra(EXTRA_DEEP_LINK));
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_INVITATION_ID);
    }

    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_DEEP_LINK);
    }
}
