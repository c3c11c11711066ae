package org.cyridor.hello.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyridor.library.log.JMLog;

/**
 * The app's long-running background service; it stays until it is stopped (logout stops it).
 */
public class MtBootService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JMLog.i("boot service started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        JMLog.i("boot service stopped");
        super.onDestroy();
    }
}
