/*
 * Tracks, as a singleton, the adapter power state, ACL connections and wired headset plugging
 * through three receivers that an Activity registers and unregisters in pairs. Each callback
 * updates a flag and informs the single OnStatusListener, and notifyStatus replays all three
 * flags. Only ACL connect and disconnect speak a prompt. Headset changes are silent, and power
 * changes also switch Bluetooth SCO audio. Each unregister method expects its matching register
 * call first, with the same Activity.
 */
package org.cyridor.hello.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.util.VoiceManager;

/**
 * Same broadcast tracking as BlueToothControl, with its own flags and listener. It leaves
 * StateData's Bluetooth flag untouched and sets Bluetooth SCO in AudioManager when the adapter power
 * changes.
 */
public class BlueToothUtils {
    /**
     * Created lazily by getInstance.
     */
    private static BlueToothUtils instance;

    private boolean bluetoothOn = false;
    private boolean bluetoothConnected = false;
    private boolean headsetConnected = false;
    private BlueToothStateReceiver stateReceiver;
    private BlueToothConnectReceiver connectReceiver;
    private HeadsetDetectReceiver headsetReceiver;

    /**
     * Only one listener is held. A new one replaces the old, and while it is null only the flags
     * change.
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
     * Synchronized, so concurrent first calls still produce one instance.
     */
    public static synchronized BlueToothUtils getInstance() {
        if (instance == null) {
            instance = new BlueToothUtils();
        }
        return instance;
    }

    /**
     * Reports headset, power and connection in that order, for example to bring a newly set
     * listener up to date.
     */
    public void notifyStatus() {
        if (statusListener != null) {
            statusListener.headsetConnect(headsetConnected);
            statusListener.bluetoothTurn(bluetoothOn);
            statusListener.bluetoothConnect(bluetoothConnected);
        }
    }


    public void registerStateReceiver(Activity context) {
        stateReceiver = new BlueToothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
        stateReceiver.setOnBlueToothStateListener(new BlueToothStateReceiver.OnBlueToothStateListener() {
            @Override
            public void onStateOff() {
                bluetoothOn = false;
                if (statusListener != null) {
                    statusListener.bluetoothTurn(false);
                }

                AudioManager audioManager;
                // Taken from the application object, so it does not depend on the Activity passed
                // at registration.
                audioManager = (AudioManager) MtApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

                if (audioManager != null) {
                    // Turns the SCO flag off, then stops the SCO link, so audio no longer goes
                    // over a Bluetooth SCO connection once the adapter is off.
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                }
            }

            @Override
            public void onStateOn() {
                bluetoothOn = true;
                if (statusListener != null) {
                    statusListener.bluetoothTurn(true);
                }

                AudioManager audioManager;
                audioManager = (AudioManager) MtApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                // SCO is started only when the platform says it can be used outside a call.
                // Otherwise the flag and listener still change, but audio routing does not.
                if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                }


            }

            // The transitional states are ignored.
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
        // Each action is registered with its own filter, but both go to the same receiver object
        // and listener.
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(connectReceiver, connectedFilter);
        IntentFilter disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(connectReceiver, disconnectedFilter);
        connectReceiver.setOnBleConnectListener(new BlueToothConnectReceiver.OnBleConnectListener() {
            @Override
            public void onFound(BluetoothDevice device, int rssi) {
            }

            @Override
            public void onBondStateChange(BluetoothDevice device) {
            }

            @Override
            public void onConnect(BluetoothDevice device) {

                // The flag is set and the prompt spoken before the listener is told.
                bluetoothConnected = true;
                // The spoken prompt depends on whether JMDeviceFunc already reports a
                // connection.
                if (!JMDeviceFunc.isConnected()) {
                    VoiceManager.getInstance().ttsText("蓝牙已连接,播放键可直接说话", true, "sta");
                } else {
                    VoiceManager.getInstance().ttsText("方控已连接", true, "sta");
                }
                if (statusListener != null) {
                    statusListener.bluetoothConnect(true);
                }
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                // Unlike connect, the prompt here does not depend on JMDeviceFunc.
                bluetoothConnected = false;
                VoiceManager.getInstance().ttsText("设备已断开", true, "sta");
                if (statusListener != null) {
                    statusListener.bluetoothConnect(false);
                }
            }
        });

    }

    public void registerHeadsetReceiver(Activity context) {
        // No prompt is spoken for plug changes, and no first broadcast is held back. Because
        // ACTION_HEADSET_PLUG is sticky, registering may send the current state straight to the
        // listener.
        headsetReceiver = new HeadsetDetectReceiver();
        IntentFilter intentFilterAll = new IntentFilter();
        intentFilterAll.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilterAll);
        headsetReceiver.setOnHeadsetDetectListener(new HeadsetDetectReceiver.OnHeadsetDetectListener() {
            @Override
            public void isHeadsetConnected(boolean isHeadseDetectConnected) {
                if (isHeadseDetectConnected) {
                    headsetConnected = true;
                    if (statusListener != null) {
                        statusListener.headsetConnect(true);
                    }

                } else {
                    // An unplugged report always reaches the listener, including the first one
                    // after registration.
                    headsetConnected = false;
                    if (statusListener != null) {
                        statusListener.headsetConnect(false);
                    }
                }

            }
        });
    }
}
