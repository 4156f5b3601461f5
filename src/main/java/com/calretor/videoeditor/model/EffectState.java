/*
 * Shows and refreshes a single export-progress notification. The constructor creates its
 * low-importance channel where the platform needs one. show maps a NotificationInfo onto a
 * MediaInfoBean and passes it to update, which builds the notification, links it to a screen found
 * by findScreen and posts it. Every post uses one fixed id, so each call replaces the last; remove
 * or a null info cancels it.
 */
package com.calretor.videoeditor.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calretor.videoeditor.bean.MediaInfoBean;
import com.calretor.videoeditor.bean.NotificationInfo;

/**
 * The notification of a running export. The info's title is the notification's title, path its
 * text, duration the progress (0-100), and album the screen a tap opens, named under the app's
 * slideshow package ("activity.MyStudioActivity"); thumbnail and artist are extra lines.
 */
public class EffectState {

    private static final String CHANNEL_ID = "export";
    private static final int NOTIFICATION_ID = 1;
    private static final String[] SCREEN_PACKAGES = {"com.calretor.videoeditor.slideshow.",
            "com.priledor.videoeditor.slideshow."};

    private final Context context;
    private final NotificationManager manager;

    public EffectState(Context context) {
        // The application context is kept so the notifications do not depend on the screen that
        // created this object.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is only shown through a channel, so the channel must exist
        // before update posts.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Export",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Shows info (or updates the shown one); remove takes the notification away. */
    public void update(MediaInfoBean info, boolean remove) {
        if (remove || info == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // While progress is below 100 the notification can't be swiped away; at 100 it becomes
        // dismissable and closes on tap, e.g. duration 42 shows a 42% bar that stays.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(info.title)
                .setContentText(info.path)
                .setProgress(100, info.duration, false)
                .setOngoing(info.duration < 100)
                .setAutoCancel(info.duration >= 100);
        if (info.thumbnail != null && info.thumbnail.length() > 0) {
            builder.setSubText(info.thumbnail);
        }
        if (info.artist != null && info.artist.length() > 0) {
            builder.setContentInfo(info.artist);
        }
        // No tap action is set when album is null or names no class in either package.
        Class<?> screen = findScreen(info.album);
        if (screen != null) {
            Intent intent = new Intent(context, screen);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is needed to start an activity from an application context; FLAG_IMMUTABLE
            // is required for PendingIntents from API 31.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // The fixed id makes each call replace the shown notification instead of adding one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static Class<?> findScreen(String name) {
        if (name == null) {
            return null;
        }
        for (String pkg : SCREEN_PACKAGES) {
            try {
                // The first package that holds the class wins; the second is tried only when the
                // first has none.
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the other package
            }
        }
        return null;
    }

    /** Shows the export notification info describes (see update); remove takes it away. */
    public void show(NotificationInfo info, boolean remove) {
        MediaInfoBean bean = null;
        if (info != null) {
            bean = new MediaInfoBean();
            bean.title = info.title;
            bean.path = info.content;
            // progress becomes duration, which update reads as a percent from 0 to 100.
            bean.duration = info.progress;
            bean.thumbnail = info.subText;
            bean.artist = info.extraText;
            bean.album = info.targetActivity;
        }
        update(bean, remove);
    }
}
