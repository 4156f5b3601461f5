package com.calretor.videoeditor.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.receiver.BadgesTaskReceiver;
import com.calretor.videoeditor.tool.Logger;

/**
 * The badge reward: a badge on the launcher icon (Samsung launchers) once the first interval
 * after the first start has passed, then again after each repeat interval. An alarm wakes
 * {@link BadgesTaskReceiver} when a reward is due.
 */
public class BroadcastRewardHandler {
    private static final String TAG = "BroadcastRewardHandler";
    static final long FIRST_INTERVAL = 24 * 60 * 60 * 1000L;
    static final long REPEAT_INTERVAL = 3 * 24 * 60 * 60 * 1000L;

    /** Sets the time of the first reward and the alarm for it. */
    public void handleFirstInterval(Context context, Intent intent) {
        long time = System.currentTimeMillis() + FIRST_INTERVAL;
        AppPreferences.setFirstRewardTime(context, time);
        AppPreferences.setNextRewardTime(context, time);
        setAlarm(context, time);
    }

    /** Sets the alarm again for the next reward (alarms do not outlive a restart). */
    public void handleRepeatInterval(Context context, Intent intent) {
        setAlarm(context, AppPreferences.getNextRewardTime(context));
    }

    /** Shows the badge and sets the alarm for the next reward. */
    public void handleReward(Context context, Intent intent) {
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", 1);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(badge);
        Logger.log(TAG, "badge reward shown");
        long next = System.currentTimeMillis() + REPEAT_INTERVAL;
        AppPreferences.setNextRewardTime(context, next);
        setAlarm(context, next);
    }

    private void setAlarm(Context context, long time) {
        PendingIntent tick = PendingIntent.getBroadcast(context, 0, new Intent(context, BadgesTaskReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, time, tick);
    }
}
