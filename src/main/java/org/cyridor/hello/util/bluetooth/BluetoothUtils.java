package org.cyridor.hello.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyridor.library.log.JMLog;

/**
 * Static helpers that switch the phone's Bluetooth adapter on and off.
 */
public final class BluetoothUtils {

    /**
     * Same request code as AbsBlueToothControl.isBtOn, so the activity handles both answers in one
     * place.
     */
    private static final int REQUEST_ENABLE_BT = 1234;

    private BluetoothUtils() {
    }

    /**
     * Returns true when the adapter is already on or accepted the request to turn on; false when
     * there is no adapter or the request was refused, in which case the user has to be asked
     * through requestBluetoothPermission.
     */
    public static boolean enableBT() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        boolean result = adapter.enable();
        JMLog.i("enable bluetooth : " + result);
        return result;
    }

    public static void disableBT() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            JMLog.i("disable bluetooth : " + adapter.disable());
        }
    }

    /**
     * Shows the system dialog that asks the user to turn Bluetooth on. The answer comes back to the
     * activity's onActivityResult with request code 1234.
     */
    public static void requestBluetoothPermission(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
}
