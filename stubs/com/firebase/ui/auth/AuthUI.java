// Stand-in for FirebaseUI Auth: AuthUI (its sign-in intent opens the stand-in SignInScreen).
package com.firebase.ui.auth;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** The options are accepted and not used: the stand-in screen asks for a name and e-mail. */
    public static class SignInIntentBuilder {
        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyUrl) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        /** An intent for SignInScreen in the application's package. */
        public Intent build() {
            String packageName = AppGlobals.getInitialApplication().getPackageName();
            return new Intent().setComponent(
                    new ComponentName(packageName, SignInScreen.class.getName()));
        }
    }

    /** A sign-in provider. */
    public static class IdpConfig {
        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
