/*
 * Chooses where call audio plays. It uses Bluetooth SCO when a Bluetooth device is connected and
 * the platform allows SCO outside a call, and the speakerphone otherwise. Two static helpers query
 * the default adapter's profile connection states, one for that decision and one for input
 * devices.
 */
package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothScoUtil {
    private static BluetoothScoUtil INSTANCE;

    /**
     * Synchronized lazy creation. The class has the implicit public constructor, so other code can
     * still build separate instances.
     */
    public static synchronized BluetoothScoUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothScoUtil();
        }
        return INSTANCE;
    }

    /**
     * A null manager is looked up from the context. If that also yields null, the method does
     * nothing.
     */
    public void getBluetoothSco(Context context, AudioManager manager) {
        if (manager == null) {
            manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (manager == null) {
            return;
        }
        if (!isBTConnected()) {
            manager.setSpeakerphoneOn(true);
        } else {
            if (!manager.isBluetoothScoAvailableOffCall()) {
                manager.setSpeakerphoneOn(true);
            } else {
                // SCO is switched on and started, and only then is the mode set to MODE_IN_CALL.
                manager.setBluetoothScoOn(true);
                manager.startBluetoothSco();
                manager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * A plugged headset takes the sound off the speaker; unplugged, the sound goes back to
     * Bluetooth or the speaker as getBluetoothSco decides.
     */
    public void headsetConnect(Context context, boolean plugged) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (plugged) {
            // Only the speakerphone is turned off; the SCO state is left as it was.
            manager.setSpeakerphoneOn(false);
        } else {
            getBluetoothSco(context, manager);
        }
    }

    public static boolean isBTConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        int a2dp = adapter.getProfileConnectionState(2);
        int headset = adapter.getProfileConnectionState(1);
        int health = adapter.getProfileConnectionState(3);
        // True when any of the three queried profiles reports STATE_CONNECTED. A device without a
        // Bluetooth adapter counts as not connected.
        return BluetoothAdapter.STATE_CONNECTED == a2dp || BluetoothAdapter.STATE_CONNECTED == headset || BluetoothAdapter.STATE_CONNECTED == health;
    }

    public static boolean isBTInput() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        int input = adapter.getProfileConnectionState(4);
        // Counts an input-profile device that is still connecting as well as one that is
        // connected.
        return BluetoothAdapter.STATE_CONNECTED == input || BluetoothAdapter.STATE_CONNECTING == input;
    }
}
