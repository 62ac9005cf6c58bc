/*
 * Runs a plain Google account sign-in that asks for email and optionally an ID token or server
 * auth code, and reports the profile to the game as one "Event_GoogleSignIn_Internal" message.
 * GetClient builds the client on first use and reuses it, so the options from the first SignIn or
 * SilentSignIn call hold for the helper's lifetime. SignIn raises mIsSignInRequested so that a
 * silent result arriving meanwhile is dropped, and OnActivityResult lowers it again. Both paths
 * end in handleSignInResult, which sends profile JSON or null.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

//google login etc.
public class GoogleSignInHelper implements MainActivity.IListener
{
    private final static String TAG = "NE-GSH";
    /**
     * Null until the first GetClient call; SignOut does nothing while it is null.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void finalize()
    {
        MainActivity.getInstance().mListeners.remove(this);
    }

    public GoogleSignInHelper()
    {
        NELog.d(TAG,"onStart");
        MainActivity.getInstance().mListeners.add(this);
    }

    /**
     * Arguments count only on the first call: GetClient("x", true) requests an ID token and sets
     * token_usage to 1, while an empty auth requests neither and leaves token_usage at -1.
     */
    private GoogleSignInClient GetClient(String auth, boolean isIdToken)
    {
        if (mGoogleSignInClient == null)
        {
            NELog.i(TAG, "Create client");

            GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
            if (!auth.isEmpty())
            {
                if (isIdToken)
                {
                    token_usage = 1;
                    gsoBuilder.requestIdToken(auth);
                } else {
                    token_usage = 2;
                    gsoBuilder.requestServerAuthCode(auth);
                }
            }

            GoogleSignInOptions gso = gsoBuilder.build();
            mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.getInstance(), gso);
        }

        return mGoogleSignInClient;
    }

    private static final int RC_SIGN_IN = 9001;
    private boolean mIsSignInRequested = false;

    public void SignIn(String auth, boolean isIdToken) {
        NELog.i(TAG,"SignIn");
        // Set before launching so that a silent sign-in finishing in between is ignored.
        mIsSignInRequested = true;
        Intent signInIntent = GetClient(auth, isIdToken).getSignInIntent();
        MainActivity.getInstance().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void SignOut()
    {
        if (mGoogleSignInClient != null) {
            NELog.i(TAG,"SignOut");
            // Sign-out is not awaited and sends no message; the cached client and token_usage stay
            // as they are.
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * -1 means no token was requested, 1 an ID token and 2 a server auth code; handleSignInResult
     * uses it to pick the "token" value.
     */
    int token_usage = -1;
    public void SilentSignIn(String auth, boolean isIdToken) {
        NELog.i(TAG,"SilentSignIn");
        GetClient(auth, isIdToken).silentSignIn().addOnCompleteListener(
                MainActivity.getInstance(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // Dropped while an interactive sign-in is pending, so that result is not
                        // reported on top of the interactive one.
                        if (!mIsSignInRequested)
                            handleSignInResult(task);
                    }
                });
    }

    @Override
    public void OnStop()
    {
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_SIGN_IN)
        {
            NELog.i(TAG,"OnActivityResult");
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            mIsSignInRequested = false;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try {
            // Throws ApiException for a failed or cancelled sign-in, which sends the flow to the
            // catch block that reports null.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account == null)
                NELog.e(TAG, "GoogleSignInAccount: null");
            else
                NELog.i(TAG, "GoogleSignInAccount:" + account.getId());

            JSONObject data = null;
            if (account != null) {
                data = new JSONObject();
                data.put("id", account.getId());
                data.put("email", account.getEmail());
                data.put("name", account.getDisplayName());
                data.put("givenName", account.getGivenName());
                data.put("familyName", account.getFamilyName());
                Uri photo = account.getPhotoUrl();
                // "avatar" is left out when the account has no photo.
                if (photo != null)
                    data.put("avatar", account.getPhotoUrl().toString());

                // The "token" key appears only when GetClient requested a token; with token_usage
                // -1 it is omitted.
                if (token_usage == 1)
                {
                    data.put("token",account.getIdToken());
                } else if (token_usage == 2){
                    data.put("token",account.getServerAuthCode());
                }
            }

            // data is null when the account was null, so the game gets null both for a missing
            // account and for an exception.
            Callback.SendMessage("Event_GoogleSignIn_Internal", data);
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG, "handleSignInResult", e);
            Callback.SendMessage("Event_GoogleSignIn_Internal", null);
        }
    }
}
