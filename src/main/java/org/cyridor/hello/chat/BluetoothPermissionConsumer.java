/*
 * Handles a Boolean emission from RxJava: true opens a Bluetooth device setting on the chat
 * activity, and false shows the missing-permission dialog.
 */
package org.cyridor.hello.chat;

import io.reactivex.functions.Consumer;

import org.cyridor.hello.util.bluetooth.BluetoothDeviceSetting;

class BluetoothPermissionConsumer implements Consumer<Boolean> {
    final ChatActivity chatActivity;

    BluetoothPermissionConsumer(ChatActivity activity) {
        chatActivity = activity;
    }

    @Override
    public void accept(Boolean granted) throws Exception {
        if (granted) {
            // Stored in the activity's field before show(), replacing any earlier instance.
            chatActivity.mBluetoothDeviceSetting = new BluetoothDeviceSetting(chatActivity);
            chatActivity.mBluetoothDeviceSetting.show();
        } else {
            chatActivity.showMissingPermissionDialog();
        }
    }
}
