/*
 * Runs the business-time handler at most once per calendar day, on the first broadcast at or after
 * 20:00 local time. The date of the last run is kept in settings as a yyyy-MM-dd string.
 */
package com.calretor.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DateUtil;

import java.util.Calendar;

/**
 * 每天 20:00 之后最多执行一次任务
 */
public class BusinessTimeTaskReceiver extends BroadcastReceiver {
    private final String tag = "BusinessTimeTaskReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.log(tag, "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:"+hours);
        String nowDate = DateUtil.formatDate("yyyy-MM-dd");
        // At 21 o'clock the stored date is compared; at 19 nothing happens, even if the day has
        // not run yet.
        if (hours >= 20) {
            try {
                String getDate = SettingsUtil.getString(context, "");
                if (!getDate.equals(nowDate)){
                    // The date is saved before the handler runs, so a handler that throws is not
                    // retried that day.
                    SettingsUtil.putString(context, nowDate);
                    new BusinessTimeTaskHandler().handle(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
