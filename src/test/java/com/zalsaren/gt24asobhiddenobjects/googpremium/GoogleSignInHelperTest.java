/*
 * Tests that every GoogleSignInHelper sign-in, on screen or silent, ends in one
 * Event_GoogleSignIn_Internal event. The event carries the account as JSON, or null on failure,
 * along with its token. The tests also check that a silent result waits while a screen sign-in is
 * open, and that sign-out leaves the next silent sign-in with nothing.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class GoogleSignInHelperTest extends SignInTest {
    static final String EVENT = "Event_GoogleSignIn_Internal";

    /**
     * A message is the name, a space and the JSON. A failed event's "null" makes new JSONObject
     * throw, so this is used only after successes.
     */
    private JSONObject lastData() throws Exception {
        String message = messages.get(messages.size() - 1);
        assertEquals(EVENT, message.substring(0, EVENT.length()));
        return new JSONObject(message.substring(EVENT.length() + 1));
    }

    @Test
    public void signInSendsTheAccountWithItsIdToken() throws Exception {
        GoogleSignInHelper helper = new GoogleSignInHelper();
        helper.SignIn("web-client", true);
        answerSignIn(activity, ACCOUNT);

        assertEquals(1, messages.size());
        JSONObject data = lastData();
        assertEquals("id-1", data.getString("id"));
        assertEquals("ann@example.com", data.getString("email"));
        assertEquals("Ann Lee", data.getString("name"));
        assertEquals("Ann", data.getString("givenName"));
        assertEquals("Lee", data.getString("familyName"));
        assertEquals("https://example.com/ann.png", data.getString("avatar"));
        // With true, the id token is sent.
        assertEquals("id-token", data.getString("token"));
    }

    @Test
    public void tokenFollowsTheFirstCallAndAvatarThePhoto() throws Exception {
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("id-2", "bo@example.com", "Bo", "Bo", "", null, "id-token", "auth-code")));
        GoogleSignInHelper helper = new GoogleSignInHelper();
        // With false, the server auth code is sent, and Bo's missing photo leaves avatar out.
        helper.SilentSignIn("web-client", false);
        assertEquals("auth-code", lastData().getString("token"));
        assertFalse(lastData().has("avatar"));

        // The same helper still sends the auth code, because the token kind follows its first
        // call.
        helper.SilentSignIn("web-client", true);
        assertEquals("auth-code", lastData().getString("token"));

        // An empty client id is expected to send no token at all.
        new GoogleSignInHelper().SilentSignIn("", true);
        assertFalse(lastData().has("token"));
    }

    @Test
    public void failedSignInSendsNull() {
        GoogleSignInHelper helper = new GoogleSignInHelper();
        helper.SignIn("web-client", true);
        answerSignIn(activity, null);
        helper.SilentSignIn("web-client", true);

        // Null data reaches the receiver as null, so each failure reads as the name followed by "
        // null".
        assertEquals(List.of(EVENT + " null", EVENT + " null"), messages);
    }

    @Test
    public void silentResultWaitsForAPendingSignIn() {
        signedInOnDevice();
        GoogleSignInHelper helper = new GoogleSignInHelper();
        helper.SignIn("web-client", true);
        helper.SilentSignIn("web-client", true);
        assertEquals(List.of(), messages);

        answerSignIn(activity, ACCOUNT);
        // The silent sign-in made while the screen was open adds no event of its own.
        assertEquals(1, messages.size());
    }

    @Test
    public void signOutForgetsTheAccount() {
        GoogleSignInHelper helper = new GoogleSignInHelper();
        helper.SignOut();
        helper.SignIn("web-client", true);
        answerSignIn(activity, ACCOUNT);

        helper.SignOut();
        helper.SilentSignIn("web-client", true);

        assertEquals(EVENT + " null", messages.get(messages.size() - 1));
    }
}
