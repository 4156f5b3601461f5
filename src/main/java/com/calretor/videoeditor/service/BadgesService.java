package com.calretor.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calretor.videoeditor.receiver.BadgesTaskReceiver;

/**
 * Started with the app and after a restart: asks {@link BadgesTaskReceiver} whether a badge
 * reward is due (one that fell due while the device was off has no alarm left), then stops.
 */
public class BadgesService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(this, BadgesTaskReceiver.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
