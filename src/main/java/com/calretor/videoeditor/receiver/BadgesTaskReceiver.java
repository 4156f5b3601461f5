/*
 * Forwards a received broadcast to the reward handler, but only after a first reward time has been
 * stored and the repeat interval has elapsed.
 */
package com.calretor.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.task.BroadcastRewardHandler;

public class BadgesTaskReceiver extends BroadcastReceiver {
    private final String tag = "BadgesTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = AppPreferences.getFirstRewardTime(context);
        // A stored time of zero means no first interval exists yet, so nothing is handed on.
        if (time != 0 && AppPreferences.isRepeatIntervalPassed(context)) {
            new BroadcastRewardHandler().handleReward(context, intent);
        }
    }
}
