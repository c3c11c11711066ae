/*
 * Turns four Bluetooth device broadcasts (ACL connected, ACL disconnected, device found and bond
 * state changed) into calls on a single OnBleConnectListener. Broadcasts without EXTRA_DEVICE are
 * dropped before the action is checked, and with no listener set, connection events are only
 * logged.
 */
package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BlueToothConnectReceiver extends BroadcastReceiver {

    //监听蓝牙连接的过程
    private OnBleConnectListener onBleConnectListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bluetoothDevice == null) {
            return;
        }
        // Actions outside the four cases fall through the switch and are ignored.
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED://蓝牙已连接
                if (onBleConnectListener != null) {
                    onBleConnectListener.onConnect(bluetoothDevice);
                }
                Log.d("BlueToothConnect", "BroadcastReceiver蓝牙已连接：" + bluetoothDevice.getName());
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED://蓝牙已断开
                if (onBleConnectListener != null) {
                    onBleConnectListener.onDisConnect(bluetoothDevice);
                }
                Log.d("BlueToothConnect", "BroadcastReceiver蓝牙已断开：" + bluetoothDevice.getName());
                break;
            case BluetoothDevice.ACTION_FOUND://找到蓝牙
                if (onBleConnectListener != null) {
                    Bundle extras = intent.getExtras();
                    // Bundle.getShort returns 0 when EXTRA_RSSI is absent; the short widens to int
                    // for onFound.
                    short rssi = extras.getShort(BluetoothDevice.EXTRA_RSSI);
                    onBleConnectListener.onFound(bluetoothDevice, rssi);
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                if (onBleConnectListener != null) {
                    Bundle extras = intent.getExtras();
                    extras.getShort(BluetoothDevice.EXTRA_RSSI);
                    onBleConnectListener.onBondStateChange(bluetoothDevice);
                }
                break;
        }

    }

    public interface OnBleConnectListener {
        void onFound(BluetoothDevice device, int rssi);//找到设备

        void onConnect(BluetoothDevice device);//已连接

        void onDisConnect(BluetoothDevice device);//未连接

        void onBondStateChange(BluetoothDevice device);
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setOnBleConnectListener(OnBleConnectListener onBleConnectListener) {
        this.onBleConnectListener = onBleConnectListener;
    }
}
