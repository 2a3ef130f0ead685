// Stand-in for Play services' GoogleSignInOptions: the requested scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new HashSet<>());

    /** DEFAULT_GAMES_SIGN_IN */
    public static final GoogleSignInOptions f = DEFAULT_GAMES_SIGN_IN;

    private final Set<Scope> scopes;

    GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private final Set<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new HashSet<>(options.scopes);
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /** requestEmail: kept for the call only. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes));
        }

        /** requestScopes */
        public Builder a(Scope scope) {
            return requestScopes(scope);
        }

        /** requestEmail */
        public Builder b() {
            return requestEmail();
        }

        /** build */
        public GoogleSignInOptions d() {
            return build();
        }
    }

    /** Short name of Builder. */
    public static class a_2 extends Builder {
        public a_2(GoogleSignInOptions options) {
            super(options);
        }
    }
}
