/*
 * Turns the game's params into an alarm. It wraps the whole Bundle in a broadcast Intent for
 * NotificationPublisher, makes a PendingIntent whose request code is the notification id, sets it
 * as an RTC_WAKEUP alarm at the given time and stops itself. Any failure, such as a missing or
 * non-numeric id, is only logged.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Schedules the alarm that makes NotificationPublisher show a local notification. The "params"
 * extra holds "id", "time" (epoch milliseconds) and "type" (the text).
 */
public class NotificationAlarmService extends Service {
    static final String TAG = "NE-NAS";

    // The extras are not part of a PendingIntent's identity, so cancelLocalNotification finds the
    // alarm with these flags and no extras; FLAG_UPDATE_CURRENT gives a rescheduled id its new text.
    static int pi_flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle params = intent.getBundleExtra("params");
            int id = MainActivity.GetInt(params, "id");
            long time = MainActivity.GetLong(params, "time");
            NELog.d(TAG, "schedule [" + id + "] at " + time);

            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra("params", params);
            // With the id as request code, a second schedule for the same id matches the first
            // PendingIntent and replaces its alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, notificationIntent, pi_flags);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG, "onStartCommand", e);
        }
        // Stops after each command, failed or not; START_NOT_STICKY keeps the system from
        // restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
