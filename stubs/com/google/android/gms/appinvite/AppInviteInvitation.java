// Stand-in for Play services' AppInviteInvitation: builds a plain Intent carrying the invitation.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    AppInviteInvitation() {
    }

    public static class IntentBuilder {
        /**
         * The intent names no package or component, so nothing handles it here; the library's
         * intent opens the Play services invitation screen.
         */
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", text);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
