package org.cyridor.hello.chat.status;

import android.bluetooth.BluetoothDevice;

import org.cyridor.hello.util.bluetooth.AbsBlueToothControl;
import org.cyridor.hello.util.bluetooth.BluetoothHeadsetControl;

/**
 * Listens to the Bluetooth control and the headset control between start and stop and hands
 * their state changes to the view. Callbacks arrive on the thread the controls report on.
 */
public class StatusP implements IStatusContract.Presenter, AbsBlueToothControl.OnStatusListener,
        BluetoothHeadsetControl.OnHeadsetConnectionListener {
    private final IStatusContract.View view;

    public StatusP(IStatusContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        AbsBlueToothControl.getInstance().addOnStatusListener(this);
        BluetoothHeadsetControl.getInstance().addOnHeadsetConnectionListener(this);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        AbsBlueToothControl.getInstance().removeOnStatusListener(this);
        BluetoothHeadsetControl.getInstance().removeOnHeadsetConnectionListener(this);
    }

    /**
     * Asks the Bluetooth control to report its current on/off and link state again.
     */
    @Override
    public void notifyBluetoothStatus() {
        AbsBlueToothControl.getInstance().notifyMe();
    }

    @Override
    public void bluetoothConnect(boolean connect, boolean checked) {
        view.bluetoothConnect(connect, checked);
    }

    @Override
    public void bluetoothTurn(boolean turn) {
        view.bluetoothTurn(turn);
    }

    @Override
    public void bluetoothTurning(boolean turn) {
        view.bluetoothTurning(turn);
    }

    @Override
    public void headsetConnect(boolean isConnected) {
        view.headsetConnect(isConnected);
    }

    @Override
    public void newDevice(AbsBlueToothControl.Device device) {

    }

    @Override
    public void deviceStatusChanged(AbsBlueToothControl.Device device) {

    }

    @Override
    public void onScan(boolean open) {

    }

    @Override
    public void bondStateChange(BluetoothDevice device) {

    }
}
