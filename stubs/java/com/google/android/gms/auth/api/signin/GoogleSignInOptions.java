// Stand-in for Google Play services' GoogleSignInOptions: the scopes and the ID token audience a
// sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    /**
     * Scope openid alone; the library's DEFAULT_SIGN_IN also asks for profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().addScope(new Scope("openid")).build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new Builder().addScope(new Scope("https://www.googleapis.com/auth/games_lite")).build();

    private final Set<Scope> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.serverClientId = serverClientId;
    }

    public Set<Scope> getScopes() {
        return scopes;
    }

    /** The client id the ID token is requested for; null when no token is requested. */
    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions base) {
            scopes.addAll(base.scopes);
            serverClientId = base.serverClientId;
        }

        /**
         * Private here, so callers cannot add arbitrary scopes; the library offers public
         * requestScopes for that.
         */
        private Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            return addScope(new Scope("profile"));
        }

        public Builder requestEmail() {
            return addScope(new Scope("email"));
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), serverClientId);
        }
    }
}
