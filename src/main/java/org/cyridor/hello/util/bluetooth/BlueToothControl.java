/*
 * Tracks, as a process-wide singleton, the adapter power state, device ACL connections and wired
 * headset plugging through three broadcast receivers that an Activity registers and later
 * unregisters. Each receiver callback updates a flag, speaks a status prompt through VoiceManager,
 * and forwards the change to the single OnStatusListener. notifyStatus replays the three flags on
 * demand. ACL connect, ACL disconnect and adapter-off also write StateData's Bluetooth connected
 * flag. Each unregister method needs its matching register call first, on the same Activity,
 * because it passes the receiver field created there.
 */
package org.cyridor.hello.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

import org.cyridor.hello.util.StateData;

import org.cyridor.hello.util.VoiceManager;

public class BlueToothControl {
    private static BlueToothControl instance;

    /**
     * Set by the first headset broadcast of either kind, so after any plug event every later
     * unplug is announced.
     */
    private boolean headsetStateSeen = false;

    private boolean bluetoothOn = false;
    private boolean bluetoothConnected = false;
    private boolean headsetConnected = false;
    private BlueToothStateReceiver stateReceiver;
    private BlueToothConnectReceiver connectReceiver;
    private HeadsetDetectReceiver headsetReceiver;

    /**
     * Only one listener is held. Setting a new one replaces the old, and while it is null the
     * callbacks only update the flags.
     */
    private OnStatusListener statusListener;

    public void unregisterConnectReceiver(Activity context) {
        context.unregisterReceiver(connectReceiver);
    }

    public void unregisterStateReceiver(Activity context) {
        context.unregisterReceiver(stateReceiver);
    }

    public void unregisterHeadsetReceiver(Activity context) {
        context.unregisterReceiver(headsetReceiver);
    }

    public void setOnStatusListener(OnStatusListener listener) {
        statusListener = listener;
    }

    public interface OnStatusListener {
        void headsetConnect(boolean connected);

        void bluetoothTurn(boolean on);

        void bluetoothConnect(boolean on);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized BlueToothControl getInstance() {
        if (instance == null) {
            instance = new BlueToothControl();
        }
        return instance;
    }

    /**
     * Sends the current headset, power and connection flags in that order, for example to bring a
     * newly set listener up to date.
     */
    public void notifyStatus() {
        if (statusListener != null) {
            statusListener.headsetConnect(headsetConnected);
            statusListener.bluetoothTurn(bluetoothOn);
            statusListener.bluetoothConnect(bluetoothConnected);
        }
    }

    /**
     * The listener is attached right after registration. A call repeated without unregistering
     * replaces stateReceiver with a new receiver.
     */
    public void registerStateReceiver(Activity context) {
        stateReceiver = new BlueToothStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, intentFilter);
        stateReceiver.setOnBlueToothStateListener(new BlueToothStateReceiver.OnBlueToothStateListener() {
            @Override
            public void onStateOff() {
                // Turning the adapter off also clears the shared connected flag in
                // StateData.
                StateData.setBluetoothConnect(false);
                VoiceManager.getInstance().ttsText("蓝牙已断开", true, "sta");
                bluetoothOn = false;
                if (statusListener != null) {
                    statusListener.bluetoothTurn(false);
                }
            }

            @Override
            public void onStateOn() {

                // Power-on only updates the flag and the listener. It neither speaks nor touches
                // StateData.
                bluetoothOn = true;
                if (statusListener != null) {
                    statusListener.bluetoothTurn(true);
                }
            }

            // The transitional states are ignored, so only the final on or off is reported.
            @Override
            public void onStateTurningOff() {

            }

            @Override
            public void onStateTurningOn() {

            }
        });
    }

    public void registerConnectReceiver(Activity context) {
        connectReceiver = new BlueToothConnectReceiver();
        // One filter carries both ACL actions, and the receiver decides whether onConnect or
        // onDisConnect runs.
        IntentFilter ig = new IntentFilter();
        ig.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        ig.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(connectReceiver, ig);
        connectReceiver.setOnBleConnectListener(new BlueToothConnectReceiver.OnBleConnectListener() {
            // Discovery and bond callbacks are not used here.
            @Override
            public void onFound(BluetoothDevice device, int rssi) {
            }

            @Override
            public void onBondStateChange(BluetoothDevice device) {
            }

            @Override
            public void onConnect(BluetoothDevice device) {
                bluetoothConnected = true;
                if (statusListener != null) {
                    statusListener.bluetoothConnect(true);
                }
                StateData.setBluetoothConnect(true);

                // The spoken prompt depends on whether JMDeviceFunc already reports a
                // connection.
                if (!JMDeviceFunc.isConnected()) {
                    VoiceManager.getInstance().ttsText("蓝牙已连接,播放键可直接说话", true, "sta");
                } else {
                    VoiceManager.getInstance().ttsText("方控已连接", true, "sta");
                }
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                // Clears the local flag and StateData's flag, and tells the listener.
                bluetoothConnected = false;
                VoiceManager.getInstance().ttsText("设备已断开", true, "sta");
                if (statusListener != null) {
                    statusListener.bluetoothConnect(false);
                }
                StateData.setBluetoothConnect(false);
            }
        });

    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current plug state
     * at once. The first unplugged report may therefore be that state rather than a real unplug.
     */
    public void registerHeadsetReceiver(Activity context) {
        headsetReceiver = new HeadsetDetectReceiver();
        IntentFilter ig = new IntentFilter();
        ig.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, ig);
        headsetReceiver.setOnHeadsetDetectListener(new HeadsetDetectReceiver.OnHeadsetDetectListener() {
            @Override
            public void isHeadsetConnected(boolean isHeadseDetectConnected) {
                if (isHeadseDetectConnected) {
                    // A plugged report is always spoken, including the first one.
                    VoiceManager.getInstance().ttsText("耳机已连接,播放键可直接说话", true, "sta");
                    headsetStateSeen = true;
                    headsetConnected = true;
                    if (statusListener != null) {
                        statusListener.headsetConnect(true);
                    }

                } else {
                    // the first unplugged broadcast only marks the state, later ones are announced
                    if (headsetStateSeen) {
                        VoiceManager.getInstance().ttsText("耳机已断开", true, "sta");
                    } else {
                        headsetStateSeen = true;
                    }
                    // The flag and the listener are updated whether or not the unplug was
                    // announced.
                    headsetConnected = false;
                    if (statusListener != null) {
                        statusListener.headsetConnect(false);
                    }
                }

            }
        });
    }
}
