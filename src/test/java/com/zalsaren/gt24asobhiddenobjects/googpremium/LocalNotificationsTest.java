/*
 * Runs the local-notification path under Robolectric. setLocalNotification starts
 * NotificationAlarmService, which the test builds from the started Intent. Firing the alarms and
 * idling the main looper then lets NotificationPublisher post. Alarms are told apart by their
 * PendingIntent request code, which is the notification id.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    // As the game calls it; then Robolectric starts the service that it asked for.
    private ServiceController<NotificationAlarmService> schedule(Object id, String text) {
        Bundle params = new Bundle();
        if (id instanceof String) params.putString("id", (String) id); else params.putInt("id", (Integer) id);
        params.putInt("time", 60);
        params.putString("type", text);
        LocalNotificationsService.setLocalNotification(app, params);
        // getNextStartedService takes the recorded Intent, so each call builds the service its own
        // schedule started.
        return Robolectric.buildService(NotificationAlarmService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private void fireAll() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> alarmIds() {
        return alarms.getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getRequestCode()).sorted().collect(Collectors.toList());
    }

    @Test
    public void alarmShowsTheNotificationWhenItFires() {
        long before = System.currentTimeMillis();
        ServiceController<NotificationAlarmService> service = schedule("10001", "Come back!");
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A time of 60 must land 60000 ms after the call, so it is read as seconds from now.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        assertEquals(List.of(10001), alarmIds());
        // Expects the service to have stopped itself after scheduling.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        fireAll();
        Notification shown = notifications.getNotification(10001);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelAndClearRemoveAlarmsAndNotifications() {
        // The alarms for 10000 and 42 fire and their notifications are shown; then 10000, 10002
        // and 42 get alarms again.
        schedule(10000, "a");
        schedule(42, "b");
        fireAll();
        schedule(10000, "a");
        schedule(10002, "c");
        schedule(42, "b");

        LocalNotificationsService.cancelLocalNotification(app, 10000);
        // Cancel removes both the alarm and the shown notification for 10000, leaving 42's
        // notification.
        assertEquals(List.of(42, 10002), alarmIds());
        assertNull(notifications.getNotification(10000));
        assertEquals(1, notifications.size());

        LocalNotificationsService.clearLocalNotifications(app);
        // Clear removes every shown notification and the alarm for 10002 but keeps the one for 42.
        assertEquals(List.of(42), alarmIds());
        assertEquals(0, notifications.size());
    }
}
