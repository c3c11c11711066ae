package org.cyridor.hello.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyridor.library.yun.AppProfile;

/**
 * Keeps the voice chat connected while the device home screen has chat switched on.
 */
public class ChatService2 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppProfile.getInstance().startAlive();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppProfile.getInstance().stopAlive();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
