/*
 * Signs the player into Play Games Services and drives achievements through the MainActivity
 * singleton, which this helper joins as a listener. The constructor initializes the Play Games SDK
 * and builds a games sign-in client that requests a server auth code. It then tries a silent
 * sign-in unless a stored preference blocks it. Interactive sign-in returns through
 * OnActivityResult to handleSignInResult, and both paths end in onSignInSucceeded, which reports
 * logged=true to the game while SignOut reports false.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GPGSHelper implements MainActivity.IListener {
    private final static String TAG = "NE-GAH";

    /**
     * Empty means auto-connect is allowed; handleSignInResult stores "disabled" after a failed
     * interactive sign-in and onSignInSucceeded resets it to empty.
     */
    private final static String AUTO_CONNECT_KEY = "googleAutoConnectDisabled";
    /**
     * SignOut stores "true" here and SignIn resets it to empty, so an explicit sign-out stops
     * auto-connect on the next construction.
     */
    private final static String USER_LOGOUT = "user_logout";

    private boolean isActive = false;
    private GoogleSignInClient googleSignInClient;

    /**
     * OnActivityResult matches this code to pick out the sign-in activity's result; the
     * achievements screen uses 1001, which it ignores.
     */
    private static final int RC_SIGN_IN = 9001;

    private boolean isSignedIn()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
        return account != null;
    }

    public GPGSHelper() {
        NELog.i(TAG,"onStart");
        MainActivity.getInstance().mListeners.add(this);

        PlayGamesSdk.initialize(MainActivity.getInstance());

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(MainActivity.getInstance().getString(R.string.default_web_client_id))
                        .build();

        googleSignInClient = GoogleSignIn.getClient(MainActivity.getInstance(), signInOptions);

        // Both values must be empty to auto-connect: after SignOut has stored "true" under
        // USER_LOGOUT, logged is false and no silent attempt runs until SignIn clears it.
        boolean autoconnect = MainActivity.readPreferences(AUTO_CONNECT_KEY).isEmpty();
        boolean logged = MainActivity.readPreferences(USER_LOGOUT).isEmpty();
        if (autoconnect && logged) {
            NELog.d(TAG, "auto connect");
            signInSilently();
        }
    }

    /**
     * The listener is bound to the activity, and a failed silent attempt only clears isActive: it
     * stores no preference and sends no logged-state event.
     */
    private void signInSilently() {
        googleSignInClient
                .silentSignIn()
                .addOnCompleteListener(
                        MainActivity.getInstance(),
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    NELog.i(TAG, "silentSignIn: success");
                                    onSignInSucceeded(task.getResult());
                                } else {
                                    NELog.i(TAG, "silentSignIn: failed");
                                    isActive = false;
                                }
                            }
                        });
    }

    public void SignIn() {
        NELog.i(TAG,"signIn");
        Intent intent = googleSignInClient.getSignInIntent();
        MainActivity.getInstance().startActivityForResult(intent, RC_SIGN_IN);

        // Cleared at launch rather than on success; if the user cancels, the failed task makes
        // handleSignInResult store "disabled" under AUTO_CONNECT_KEY, so auto-connect stays off
        // anyway.
        MainActivity.savePreferences(USER_LOGOUT, "");
    }

    public void SignOut() {
        NELog.i(TAG,"signOut");
        // Runs asynchronously, and the completion listener fires whether the sign-out succeeded or
        // failed, so logged=false is sent in both cases.
        googleSignInClient
                .signOut()
                .addOnCompleteListener(
                        MainActivity.getInstance(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                isActive = false;
                                NELog.i(TAG,"signOut: OK");
                                onGooglePlayLoggedStateChanged(false);
                            }
                        });

        MainActivity.savePreferences(USER_LOGOUT, "true");
    }

    public void ShowAchievements() {
        NELog.i(TAG,"showAchievements");

        // With no cached account the call does nothing and sends no event.
        if (isSignedIn())
        {
            PlayGames.getAchievementsClient(MainActivity.getInstance())
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Request code 1001 is not RC_SIGN_IN, so OnActivityResult ignores
                            // this screen's result.
                            MainActivity.getInstance().startActivityForResult(intent, 1001);
                        }
                    }) .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            NELog.e(TAG, "Failed to show achievements: " + e.getMessage());
                        }
                    });
        }
    }

    public void IncrementAchievement(String achievementID, int delta) {
        NELog.d(TAG, "incrementAchievement: " + achievementID + ", " + delta);
        
        // Zero or negative deltas are skipped, as is any call without a cached account; the
        // increment request is not awaited.
        if (isSignedIn() && delta > 0)
            PlayGames.getAchievementsClient(MainActivity.getInstance()).increment(achievementID, delta);
    }

    public void UnlockAchievement(String achievementID) {
        NELog.d(TAG, "unlockAchievement: " + achievementID);
        
        if (isSignedIn())
            PlayGames.getAchievementsClient(MainActivity.getInstance()).unlock(achievementID);
    }

    public String GetPlayerId() {
        NELog.d(TAG,  "GetPlayerId");

        // Returns an empty string rather than null when nobody is signed in; the account is read
        // again and null-checked because isSignedIn does not hand it back.
        if (isSignedIn())
        {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
            return account != null ? account.getId() : "";
        }

        return "";
    }

    public String GetPlayerName() {
        NELog.d(TAG,  "getPlayerName");

        if (isSignedIn())
        {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
            return account != null ? account.getDisplayName() : "";
        }

        return "";
    }
    
    public boolean IsConnected() {
        boolean signedIn = isSignedIn();
        NELog.d(TAG,  "isConnected: " + signedIn);
        return signedIn;
    }

    @Override
    public void OnStop() {
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not inspected; a cancelled or failed sign-in shows up as a failed task
        // inside handleSignInResult.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> result) {
        try {
            // getResult throws when the task failed, which sends cancellation and errors to the
            // catch block below.
            GoogleSignInAccount account = result.getResult();
            onSignInSucceeded(account);
        } catch (Exception e) {
            NELog.i(TAG,"signInResult:failed " + e.getMessage());
            isActive = false;
            // Failure sends no logged-state event; it only disables auto-connect for later
            // launches.
            MainActivity.savePreferences(AUTO_CONNECT_KEY, "disabled");
        }
    }

    /**
     * Shared success path for silent and interactive sign-in: marks the helper active, re-enables
     * auto-connect and tells the game it is logged in.
     */
    private void onSignInSucceeded(GoogleSignInAccount account)
    {
        isActive = true;
        MainActivity.savePreferences(AUTO_CONNECT_KEY, "");
        onGooglePlayLoggedStateChanged(true);
    }

    public static void showAlert(Activity activity, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null);
        alertDialogBuilder.create().show();
    }

    public static void onGooglePlayLoggedStateChanged(boolean state) {
        try {
            // Sends {"logged": state} under the event name; any exception from building or sending
            // is logged and swallowed, with "failed!" used when the exception has no message.
            JSONObject data = new JSONObject();
            data.put("logged", state);
            Callback.SendMessage("Event_GooglePlay_LoggedStateChanged", data);
        } catch (Exception e) {
            NELog.e(TAG, "OnGooglePlayLoggedStateChanged: " + (e.getMessage() != null ? e.getMessage() : "failed!"));
        }
    }

    @Override
    public void finalize() {
        MainActivity.getInstance().mListeners.remove(this);
    }
}
