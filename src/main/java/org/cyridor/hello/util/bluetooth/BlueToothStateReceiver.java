package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyridor.library.log.JMLog;

/**
 * Turns BluetoothAdapter.ACTION_STATE_CHANGED broadcasts into OnBlueToothStateListener calls, one
 * per adapter state (off, turning on, on, turning off).
 */
public class BlueToothStateReceiver extends BroadcastReceiver {

    //监听蓝牙开关状态
    private OnBlueToothStateListener onBlueToothStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        JMLog.d("bl state changed : " + state);
        if (onBlueToothStateListener == null) {
            return;
        }
        switch (state) {
            case BluetoothAdapter.STATE_OFF://蓝牙已关闭
                onBlueToothStateListener.onStateOff();
                break;
            case BluetoothAdapter.STATE_TURNING_ON://蓝牙正在打开
                onBlueToothStateListener.onStateTurningOn();
                break;
            case BluetoothAdapter.STATE_ON://蓝牙已打开
                onBlueToothStateListener.onStateOn();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF://蓝牙正在关闭
                onBlueToothStateListener.onStateTurningOff();
                break;
            default:
                break;
        }
    }

    public interface OnBlueToothStateListener {
        void onStateOff();

        void onStateOn();

        void onStateTurningOff();

        void onStateTurningOn();
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnBlueToothStateListener(OnBlueToothStateListener onBlueToothStateListener) {
        this.onBlueToothStateListener = onBlueToothStateListener;
    }
}
