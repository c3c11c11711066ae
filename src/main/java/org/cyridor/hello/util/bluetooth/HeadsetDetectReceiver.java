package org.cyridor.hello.util.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyridor.library.log.JMLog;

/**
 * Turns wired headset plug broadcasts (Intent.ACTION_HEADSET_PLUG, extra "state": 1 plugged,
 * 0 unplugged) into OnHeadsetDetectListener calls.
 */
public class HeadsetDetectReceiver extends BroadcastReceiver {

    //监听耳机插拔
    private OnHeadsetDetectListener onHeadsetDetectListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra("state", 0);
        JMLog.d("headset plug state : " + state);
        if (onHeadsetDetectListener != null) {
            onHeadsetDetectListener.isHeadsetConnected(state == 1);
        }
    }

    public interface OnHeadsetDetectListener {
        void isHeadsetConnected(boolean isConnected);
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnHeadsetDetectListener(OnHeadsetDetectListener onHeadsetDetectListener) {
        this.onHeadsetDetectListener = onHeadsetDetectListener;
    }
}
