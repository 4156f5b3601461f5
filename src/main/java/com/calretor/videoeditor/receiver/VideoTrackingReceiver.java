/*
 * Receives the install referrer broadcast. For the lite build, a referrer starting with
 * utm_source=lite, plain or URL-encoded, sets the pro unlock time to zero. Every broadcast is then
 * passed on to Google Analytics' campaign tracking receiver.
 */
package com.calretor.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.tool.Logger;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * 处理安装来源 (INSTALL_REFERRER) 广播，并转交给 CampaignTrackingReceiver。
 */
public class VideoTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
		if(VideoEditorApplication.isLiteVersion()){
			String referrer = intent.getStringExtra("referrer");
			// Both forms are checked because the referrer may arrive URL-encoded, where = and &
			// appear as %3D and %26.
			if(referrer != null && (referrer.startsWith("utm_source=lite&") || referrer.startsWith("utm_source%3Dlite%26"))){
				Logger.log("cxs", "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
				((VideoEditorApplication)context.getApplicationContext()).setProUnlockTime(0);
			}
		}
		CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
		campaignTrackingReceiver.onReceive(context, intent); 
	}
	
}
