/*
 * Reacts to a system broadcast only on Samsung devices running the lite package. It starts the
 * badge service if it is not already running. It then asks the reward handler to set up the first
 * interval when none is stored, and the repeat interval when it has not yet passed. Both reward
 * steps can run during the same broadcast.
 */
package com.calretor.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.service.BadgesService;
import com.calretor.videoeditor.task.BroadcastRewardHandler;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.tool.Tools;

/**
 * 开机启动广播
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    private final String tag = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 仅处理三星手机上的 lite 版本
        if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
            if(VideoEditorApplication.appPackageName.equals("com.xvideostudio.videoeditorlite")){
                Logger.log("cxs", "BGS_RECEIVE_SYS_BROADCAST");
                Logger.log(tag, tag + " Action:" + intent.getAction() + "----" + BadgesService.class.getName());
                // Checking the running state first avoids a second start request for a service
                // that is already active.
                if(!VideoEditorApplication.isServiceRunning(context,BadgesService.class.getName())){
                    Intent badgeIntent = new Intent(context, BadgesService.class);
                    context.startService(badgeIntent);
                    Logger.log("cxs", "BGS_RESTART_BADGE_SERVICE");
                    Logger.log(tag, tag + " starting！");
                }else {
                    Logger.log("cxs", "BGS_NOT_RESTART_BADGE_SERVICE");
                    Logger.log(tag, tag + " has started！");
                }

                // Zero means no first reward time exists; the toast is shown only when online, but
                // the log and handler call run either way.
                if (AppPreferences.getFirstRewardTime(context) == 0){
                    if (Tools.isOnline(context))
                    ToastUtil.show("------广播获取第一次间隔------",3000);
                    Logger.log(tag, "=====广播获取第一次间隔=====");
                    new BroadcastRewardHandler().handleFirstInterval(context, intent);
                }

                // Runs whenever the repeat interval has not passed, independent of the
                // first-interval branch above.
                if (!AppPreferences.isRepeatIntervalPassed(context)) {
                    if (Tools.isOnline(context))
                    ToastUtil.show("------广播获取重复时间间隔------",3000);
                    Logger.log(tag, "=====广播获取重复时间间隔=====");
                    new BroadcastRewardHandler().handleRepeatInterval(context, intent);
                }
            }
        }
    }
}
