// Stand-in for Google sign-in's options (not rebuilt: a sign-in service on the device).
// The sign-in Intent names the client ids that the ID token and the server auth code are asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, null);

    final String idTokenClientId;
    final String serverClientId;

    private GoogleSignInOptions(String idTokenClientId, String serverClientId) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
        }

        // Every account here has its email.
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        /**
         * Both client ids are kept apart with no check, unlike Play services, which throws when
         * the ID token and the server auth code name different ids.
         */
        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId);
        }
    }
}
