package org.cyridor.hello.chat.status;

import org.cyridor.commonlibrary.aty.BasePresenter;

/**
 * Bluetooth and headset state of the device, as shown by the chat screen.
 */
public interface IStatusContract {
    interface Presenter extends BasePresenter {
        void notifyBluetoothStatus();
    }

    interface View {
        void bluetoothTurn(boolean connected);

        void bluetoothConnect(boolean status, boolean connect);

        void headsetConnect(boolean connect);

        void bluetoothTurning(boolean isTurning);
    }
}
