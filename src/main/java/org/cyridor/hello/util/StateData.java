package org.cyridor.hello.util;

import org.cyridor.hello.util.bluetooth.BlueToothMediaReceiver;

/**
 * State the app shares across screens and receivers for as long as the process lives: the last
 * position, whether a Bluetooth headset is connected, whether the driving (speed) mode is on (set
 * when the normal talk bar is dismissed, cleared when the driving bar is), and the listener for
 * the headset's media keys.
 */
public class StateData {

    private static volatile double latitude;
    private static volatile double longitude;
    private static volatile boolean bluetoothConnect = false;
    private static volatile boolean speed = false;
    private static BlueToothMediaReceiver.OnBlueToothMediaListener onBlueToothMediaListener;

    private StateData() {
    }

    public static void setLocation(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static boolean getBluetoothConnect() {
        return bluetoothConnect;
    }

    public static void setBluetoothConnect(boolean connect) {
        bluetoothConnect = connect;
    }

    public static boolean isSpeed() {
        return speed;
    }

    public static void setSpeed(boolean isSpeed) {
        speed = isSpeed;
    }

    public static BlueToothMediaReceiver.OnBlueToothMediaListener getOnBlueToothMediaListener() {
        return onBlueToothMediaListener;
    }

    public static void setOnBlueToothMediaListener(BlueToothMediaReceiver.OnBlueToothMediaListener listener) {
        onBlueToothMediaListener = listener;
    }
}
