/*
 * Handles the deletion of a local push notification by only logging it; no other action is taken.
 */
package com.calretor.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretor.videoeditor.tool.Logger;

public class LocalPushDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("cxs", "NEWPUSH_LOCAL_MSG_IGNORE");
	}

}
