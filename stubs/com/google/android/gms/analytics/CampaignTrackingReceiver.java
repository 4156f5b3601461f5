package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' CampaignTrackingReceiver (install referrer campaign tracking):
 * the app forwards the store's INSTALL_REFERRER broadcast to it. It does nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
