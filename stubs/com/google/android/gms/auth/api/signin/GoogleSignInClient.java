// Stand-in for Google sign-in's client (not rebuilt: a sign-in service on the device).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    // The sign-in screen's request; the screen answers with an account in the result Intent.
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT, options.idTokenClientId)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT, options.serverClientId);
    }

    /**
     * Completes at once from the static last account; the library's task may still be pending when
     * returned.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        return account != null
                ? Task.forResult(account)
                : Task.forFailure(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.forResult(null);
    }
}
