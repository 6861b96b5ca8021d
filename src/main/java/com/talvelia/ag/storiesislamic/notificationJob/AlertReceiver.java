package com.talvelia.ag.storiesislamic.notificationJob;

import notification.NotificationHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talvelia.ag.storiesislamic.MainActivity;
import com.talvelia.ag.storiesislamic.R;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check if the received intent corresponds to the desired notification action
        if (intent.getAction() != null && intent.getAction().equals("Alarm_Message")) {
            NotificationHelper notificationHelper = NotificationHelper.getInstance(context);

            notificationHelper.onAlarmReceived();

            // Create an intent to relaunch the MainActivity when the notification is clicked
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // For Android 12 (Snow Cone) and above
                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // For Android versions below Android 12 (Snow Cone)
                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Build the notification using NotificationCompat
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "StoryAppAlarmChannel")
                    .setContentIntent(pendingIntent) // Set the PendingIntent to be triggered when the notification is clicked
                    .setSmallIcon(R.drawable.bull_notification) // Set the small icon for the notification
                    .setContentTitle("تطبيق قصص اسلامية متنوعة")
                    .setContentText("افتقدناك كثيرا ...يلا كمل مسيرتك الرائعة فى القراءة...")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("افتقدناك كثيرا ...يلا كمل مسيرتك الرائعة فى القراءة..."))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Check if the device is running Oreo or above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a NotificationChannel for Android Oreo and above
                NotificationChannel channel = new NotificationChannel(
                        "StoryAppAlarmChannel",
                        "StoryChannel",
                        NotificationManager.IMPORTANCE_DEFAULT
                );

                // Create the notification channel
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // Display the notification using NotificationManager
            if (notificationManager != null) {

                // Cancel any existing notification with the same ID
                notificationManager.cancel(500);

                // Display the new notification using the notification builder

                notificationManager.notify(500, notificationBuilder.build());
            }
        }
    }
}
