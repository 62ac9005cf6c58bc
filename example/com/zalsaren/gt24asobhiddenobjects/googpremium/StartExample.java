/*
 * Plays the game engine's part against MainActivity under Robolectric and prints what each step
 * yields. The steps run in order: Play Games sign-in, achievements and an alert through
 * GPGSHelper, then Google sign-in and sign-out through GoogleSignInHelper, then a local
 * notification that is scheduled, fired, shown and cleared. answerSignIn answers every sign-in
 * screen at once, and the receiver set on Callback prints each event.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: MainActivity under Robolectric, and this example doing the game engine's
 * part. It is left out of the plain test run; run it with
 * mvn -q test -Dtest=StartExample [-Daccount=..] [-Dachievement=..] [-Dsteps=..] [-DnotificationId=..] [-Ddelay=..] [-Dtext=..]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String account = System.getProperty("account", "player@example.com");
    private static final String achievement = System.getProperty("achievement", "achievement_first_scene");
    /**
     * Read once at class load, so a steps value that is not an integer makes the class fail to
     * initialise before any step runs.
     */
    private static final int steps = Integer.parseInt(System.getProperty("steps", "1"));
    private static final String notificationId = System.getProperty("notificationId", "10001");
    /**
     * Passed on as "time"; LocalNotificationsTest expects 60 to give an alarm 60000 ms from now,
     * so this counts seconds.
     */
    private static final String delay = System.getProperty("delay", "60");
    private static final String text = System.getProperty("text", "New scenes are waiting!");

    private MainActivity activity;

    // The answer that Google's sign-in screen gives: the account, with the tokens that were asked for.
    private void answerSignIn() {
        // Null if SignIn started no screen, and the next line then throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("sign-in screen opened: " + request.intent.getExtras());
        String name = account.split("@")[0];
        // Each token is filled in only when the request carried its client id extra, as
        // getSignInIntent sets them from the options.
        GoogleSignInAccount answer = new GoogleSignInAccount("player-" + Math.abs(account.hashCode()), account, name,
                name, "", null,
                request.intent.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT) == null ? null : "id-token-of-" + name,
                request.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT) == null ? null : "auth-code-of-" + name);
        // onActivityResult hands this result to every registered listener, so the helper that
        // asked gets the account.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, answer));
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Callback.SetReceiver((name, json) -> System.out.println("GAME GOT " + name + " " + json));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GPGSHelper games = new GPGSHelper();
        games.SignIn();
        answerSignIn();
        games.ShowAchievements();
        // GPGSHelperTest expects this screen only when signed in, with request code 1001;
        // otherwise "none" is printed.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("achievements screen: " + (screen == null ? "none" : screen.intent.getAction()));
        // GPGSHelperTest expects an increment of 0 to send nothing.
        games.IncrementAchievement(achievement, steps);
        games.UnlockAchievement(achievement);
        System.out.println("player: " + games.GetPlayerId() + " " + games.GetPlayerName() + ", connected: " + games.IsConnected());
        GPGSHelper.showAlert(activity, "Welcome, " + games.GetPlayerName());
        System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        GoogleSignInHelper google = new GoogleSignInHelper();
        google.SignIn(activity.getString(R.string.default_web_client_id), true);
        answerSignIn();
        // GoogleSignIn still keeps the account just answered, so this succeeds without a screen.
        google.SilentSignIn("", false);
        google.SignOut();
        games.SignOut();

        Bundle params = new Bundle();
        params.putString("id", notificationId);
        params.putString("time", delay);
        params.putString("type", text);
        LocalNotificationsService.setLocalNotification(activity, params);
        // Robolectric only records the started service; building it from that Intent and calling
        // startCommand runs onStartCommand, which sets the alarm.
        Robolectric.buildService(NotificationAlarmService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm at " + alarm.triggerAtTime + " fires");
            alarms.fireAlarm(alarm);
        }
        // The alarm broadcasts reach NotificationPublisher only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            Bundle extras = shown.getNotification().extras;
            System.out.println("notification [" + shown.getId() + "] " + extras.getString(Notification.EXTRA_TITLE)
                    + ": " + extras.getString(Notification.EXTRA_TEXT));
        }
        // LocalNotificationsTest expects clear to keep the alarm for id 42 but drop the one for
        // 10002, so the printed count depends on notificationId.
        LocalNotificationsService.clearLocalNotifications(activity);
        System.out.println("after clear: " + manager.getActiveNotifications().length + " notifications, "
                + alarms.getScheduledAlarms().size() + " alarms");
    }
}
