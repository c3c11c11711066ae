package org.cyridor.hello.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyridor.library.log.JMLog;

/**
 * The device's driving recorder: the service runs while the recorder is on, and records while
 * recording is switched on.
 */
public class RecorderService extends Service {
    private static final String ACTION_START_RECORD = "org.cyridor.hello.service.START_RECORD";
    private static final String ACTION_STOP_RECORD = "org.cyridor.hello.service.STOP_RECORD";
    private static boolean sos;
    private static boolean recording;

    public static void startService(Context context) {
        context.startService(new Intent(context, RecorderService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, RecorderService.class));
    }

    public static void startRecord(Context context) {
        context.startService(new Intent(context, RecorderService.class).setAction(ACTION_START_RECORD));
    }

    public static void stopRecord(Context context) {
        context.startService(new Intent(context, RecorderService.class).setAction(ACTION_STOP_RECORD));
    }

    public static void setSos(boolean sos) {
        RecorderService.sos = sos;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_RECORD.equals(intent.getAction())) {
            recording = true;
        } else if (intent != null && ACTION_STOP_RECORD.equals(intent.getAction())) {
            recording = false;
        }
        JMLog.i("recorder: recording " + recording + ", sos " + sos);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        recording = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
