/*
 * Tests how GPGSHelper reports sign-in to the game and how it keeps the two preferences that
 * decide whether a new helper connects by itself. googleAutoConnectDisabled is set by a failed
 * sign-in and cleared by a good one; user_logout is set by sign-out. It also checks that
 * achievement calls, seen through the PlayGames log tag, reach Play Games only while signed in.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class GPGSHelperTest extends SignInTest {
    static final String LOGGED_IN = "Event_GooglePlay_LoggedStateChanged {\"logged\":true}";
    static final String LOGGED_OUT = "Event_GooglePlay_LoggedStateChanged {\"logged\":false}";

    /**
     * Lines reading "initialize" are dropped so that only the achievement calls are compared.
     */
    private static List<String> playGamesCalls() {
        return ShadowLog.getLogsForTag("PlayGames").stream().map(item -> item.msg)
                .filter(msg -> !msg.equals("initialize")).collect(Collectors.toList());
    }

    @Test
    public void signInTellsTheGameAndLiftsTheAutoConnectBlock() {
        // Preset so the test shows a good sign-in resetting it to "", which reads the same as a
        // key never saved.
        MainActivity.savePreferences("googleAutoConnectDisabled", "disabled");
        GPGSHelper helper = new GPGSHelper();
        assertFalse(helper.IsConnected());

        helper.SignIn();
        Intent request = answerSignIn(activity, ACCOUNT);

        // The sign-in request asks for a server auth code for the app's web client id.
        assertEquals(activity.getString(R.string.default_web_client_id), request.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT));
        assertEquals(List.of(LOGGED_IN), messages);
        assertEquals("", MainActivity.readPreferences("googleAutoConnectDisabled"));
        assertTrue(helper.IsConnected());
        assertEquals("id-1", helper.GetPlayerId());
        assertEquals("Ann Lee", helper.GetPlayerName());
    }

    @Test
    public void failedSignInDisablesAutoConnect() {
        GPGSHelper helper = new GPGSHelper();
        helper.SignIn();
        // A null account answers with RESULT_CANCELED, so no event is expected.
        answerSignIn(activity, null);

        assertEquals("disabled", MainActivity.readPreferences("googleAutoConnectDisabled"));
        assertEquals(List.of(), messages);
        assertFalse(helper.IsConnected());
    }

    @Test
    public void autoConnectRunsOnlyWhenNeitherPreferenceBlocksIt() {
        signedInOnDevice();
        MainActivity.savePreferences("user_logout", "true");
        // A new helper with an account already kept tries to connect by itself. user_logout "true"
        // stops it, and so does the disabled flag; only with both empty does the constructor send
        // LOGGED_IN, without any screen.
        new GPGSHelper();
        MainActivity.savePreferences("user_logout", "");
        MainActivity.savePreferences("googleAutoConnectDisabled", "disabled");
        new GPGSHelper();
        assertEquals(List.of(), messages);

        MainActivity.savePreferences("googleAutoConnectDisabled", "");
        new GPGSHelper();
        assertEquals(List.of(LOGGED_IN), messages);
    }

    @Test
    public void signOutTellsTheGameAndBlocksAutoConnect() {
        signedInOnDevice();
        GPGSHelper helper = new GPGSHelper();
        // Cleared because the constructor's own connection already sent LOGGED_IN.
        messages.clear();

        helper.SignOut();

        assertEquals(List.of(LOGGED_OUT), messages);
        assertEquals("true", MainActivity.readPreferences("user_logout"));
        assertFalse(helper.IsConnected());
        // After sign-out, id and name read as empty strings, not null.
        assertEquals("", helper.GetPlayerId());
        assertEquals("", helper.GetPlayerName());
    }

    @Test
    public void achievementsReachPlayGamesOnlyWhenSignedIn() {
        GPGSHelper helper = new GPGSHelper();
        helper.ShowAchievements();
        helper.IncrementAchievement("a", 2);
        helper.UnlockAchievement("b");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), playGamesCalls());

        // The helper was made before the account was kept and still sees it, so it checks sign-in
        // on each call.
        signedInOnDevice();
        helper.ShowAchievements();
        // An increment of 0 is expected to send nothing.
        helper.IncrementAchievement("a", 0);
        helper.IncrementAchievement("a", 2);
        helper.UnlockAchievement("b");

        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, screen.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
        assertEquals(List.of("increment a by 2", "unlock b"), playGamesCalls());

        // Closing the achievements screen is no sign-in result.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // Had this cancel been taken for a failed sign-in, googleAutoConnectDisabled would read
        // "disabled".
        assertEquals("", MainActivity.readPreferences("googleAutoConnectDisabled"));
    }

    @Test
    public void showAlertShowsTheMessage() {
        GPGSHelper.showAlert(activity, "Hello");
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
