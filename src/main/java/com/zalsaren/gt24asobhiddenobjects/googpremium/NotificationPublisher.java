/*
 * Receives the alarm's broadcast and posts a notification titled with the app name. Its text is
 * the params' "type" value and its id is the params' id, so a later post or cancel with the same
 * id acts on it. Errors are logged, not thrown.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Shows the local notification when its alarm fires, under the id that it was scheduled with.
 */
public class NotificationPublisher extends BroadcastReceiver {
    static final String TAG = "NE-NP";
    static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle params = intent.getBundleExtra("params");
            int id = MainActivity.GetInt(params, "id");
            // A missing "type" gives null text.
            String text = params.getString("type");
            String title = context.getString(R.string.app_name);
            NELog.d(TAG, "show [" + id + "]: " + text);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Channels exist from Android 8.0. Creating one that already exists is allowed and
            // only updates its name, so doing it on every alarm is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true);
            // Replaces a notification already shown under this id.
            notificationManager.notify(id, builder.build());
        }
        catch(Exception e)
        {
            MainActivity.Catch(TAG, "onReceive", e);
        }
    }
}
