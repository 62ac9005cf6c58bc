/*
 * Schedules and cancels local notifications through static helpers that pass any exception to
 * MainActivity.Catch instead of throwing. setLocalNotification turns the bundle's relative "time"
 * into an absolute time and hands the bundle to NotificationAlarmService. cancelLocalNotification
 * removes both the pending alarm and the shown notification for one id. clearLocalNotifications
 * applies that to a fixed id range and the group id, after clearing everything shown.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class LocalNotificationsService {
    static final int GROUP_NOTIFICATION_ID = -100;
    static final String TAG = "NE-NTF";
    public static void setLocalNotification(Context c, Bundle params) {
        try {
            int id = MainActivity.GetInt(params, "id");
            long timeSec = MainActivity.GetLong(params, "time");
            String text = params.getString("type");
            NELog.d(TAG, "setLocalNotification [" + id + "]: " + text + " " + timeSec);

            // Seconds become absolute epoch millis: with timeSec 60 the alarm time is now plus
            // 60000 ms, written back over "time" in the caller's own bundle.
            long time = Calendar.getInstance().getTimeInMillis() + timeSec*1000;
            params.putLong("time", time);
            Intent intent = new Intent(c, NotificationAlarmService.class);
            intent.putExtra("params", params);
            c.startService(intent);
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG, "setLocalNotification", e);
        }
    }

    public static void cancelLocalNotification(Context c, int ID) {
        NELog.d(TAG, "cancelLocalNotification [" + ID + "]");

        try {
            Intent notificationIntent = new Intent(c, NotificationPublisher.class);
            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager cancels only a matching PendingIntent, so the request code and
            // NotificationPublisher target must equal those used when the alarm was set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, ID, notificationIntent, NotificationAlarmService.pi_flags);
            alarmManager.cancel(pendingIntent);

            ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG, "cancelLocalNotification", e);
        }
    }

    public static void clearLocalNotifications(Context c)
    {
        NELog.d(TAG, "clearLocalNotifications");

        // Covers the five ids 10000 through 10004.
        for(int i=10000;i<10005;++i){
            cancelLocalNotification(c,i);
        }

        try{
            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG,"cancelAll", e);
        }

        // cancelAll has already removed shown notifications; this call still cancels any alarm
        // pending under the group id.
        cancelLocalNotification(c, GROUP_NOTIFICATION_ID);
    }
}
