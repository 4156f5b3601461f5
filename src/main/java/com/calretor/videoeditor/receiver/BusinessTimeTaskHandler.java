/*
 * Posts the evening push each time handle runs, always under the same id, so a push still showing
 * is replaced rather than joined by a second one. On Android 8 and later the channel is registered
 * first, because a notification posted to a channel that does not exist is not shown.
 */
package com.calretor.videoeditor.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calretor.videoeditor.R;

/**
 * The evening task: a local push inviting the user to make a video. Tapping it opens the app;
 * dismissing it reaches {@link LocalPushDeleteReceiver}.
 */
public class BusinessTimeTaskHandler {
    private static final String CHANNEL_ID = "local_push";
    static final int NOTIFICATION_ID = 2000;

    public void handle(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel id that already exists keeps that one channel, so doing it on
        // every call adds no duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.local_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent delete = new Intent(context, LocalPushDeleteReceiver.class);
        // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT refreshes an earlier
        // intent with request code 0 instead of reusing its old contents.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_local_push)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.local_push_evening_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, delete, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
