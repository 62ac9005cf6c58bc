/*
 * Before each test, the game's receiver is pointed at this test's messages, a MainActivity is set
 * up, and GoogleSignIn's static last account is cleared so that none outlasts a test. answerSignIn
 * and signedInOnDevice hand GoogleSignIn an account, either through the sign-in screen's result or
 * directly.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

// What the sign-in tests share: the game's receiver, the activity and the sign-in screen's answer.
@RunWith(RobolectricTestRunner.class)
public abstract class SignInTest {
    static final GoogleSignInAccount ACCOUNT = new GoogleSignInAccount("id-1", "ann@example.com", "Ann Lee",
            "Ann", "Lee", "https://example.com/ann.png", "id-token", "auth-code");
    /**
     * Each event lands as its name, a space, and its JSON text or null.
     */
    protected final List<String> messages = new ArrayList<>();
    protected MainActivity activity;

    @Before
    public void setUp() {
        // Callback's receiver is static, so it is set again for every test to reach this
        // instance's list.
        Callback.SetReceiver((name, json) -> messages.add(name + " " + json));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in keeps the last account as the device does: forget an earlier test's.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    // Answers the sign-in screen as Google's would: with the account, or cancelled.
    static Intent answerSignIn(Activity activity, GoogleSignInAccount account) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 9001 is the sign-in request code, so the test fails here if the next started screen is
        // another.
        assertEquals(9001, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        return request.intent;
    }

    static void signedInOnDevice() {
        // Called only to make GoogleSignIn keep ACCOUNT as its last account; the returned task is
        // ignored.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
    }
}
