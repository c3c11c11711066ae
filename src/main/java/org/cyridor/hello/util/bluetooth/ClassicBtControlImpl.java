/*
 * Drives classic Bluetooth discovery and headset connection, working on the listener set, current
 * address, name and connected flag inherited from AbsBlueToothControl. A scan is restarted by
 * stopping any running one first, and start and stop results go to listeners through onScan.
 * connect takes one of three main paths: the current device is re-verified through JMDeviceFunc,
 * an unbonded device only starts bonding, and a bonded one is linked through a HEADSET profile
 * proxy whose connect method is called by reflection. Proxy work finishes later in its callback,
 * after the public method has already returned.
 */
package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.cyridor.library.log.JMLog;

import java.lang.reflect.Method;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.util.StateData;

public class ClassicBtControlImpl extends AbsBlueToothControl{
    private ClassicBtControlImpl(){}
    /**
     * Typed as the abstract base, so get() hands callers the shared control. It is volatile for
     * the double-checked locking in get().
     */
    private volatile static AbsBlueToothControl instance;

    static AbsBlueToothControl get(){
        if (instance == null) {
            synchronized (ClassicBtControlImpl.class) {
                if (instance == null) {
                    instance = new ClassicBtControlImpl();
                }
            }
        }
        return instance;
    }
    @Override
    public void startScan(Context context) {
        // Stopping first cancels any running discovery. If discovery still reports running after
        // that, nothing new starts and no onScan result is sent for the start.
        stopScan(context);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isDiscovering()) {
            boolean result = bluetoothAdapter.startDiscovery();
            if (!listenerSet.isEmpty()) {
                for (OnStatusListener listener : listenerSet) {
                    listener.onScan(result);
                }
            }
        }

    }

    @Override
    public void stopScan(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isDiscovering()) {
            boolean result = bluetoothAdapter.cancelDiscovery();
            if (!listenerSet.isEmpty()) {
                for (OnStatusListener listener : listenerSet) {
                    // Listeners get the negated result: a successful cancel reports onScan(false),
                    // meaning not scanning, and a failed cancel reports onScan(true).
                    listener.onScan(!result);
                }
            }
        }

    }

    @Override
    public boolean connect(Context context, BluetoothDevice device) {
        stopScan(context);

        String address = device.getAddress();
        if (address == null) {
            JMLog.w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // For the same device as the current one, no new link is made. Only its device check is
        // refreshed, and true is returned on both branches.
        if((null !=  currAddress) && currAddress.equals(address)) {
            //如果当前在别的模式下连接了这个耳机， 检测状态
            if(currAddress.equals(JMDeviceFunc.checkedAddress())) {
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothConnect(true, JMDeviceFunc.isChecked(currAddress));
                    }
                }
            } else {
                // checkBltSetting makes blocking network calls, so it runs on the networkIO
                // executor, and listeners are then called from that executor's thread.
                AppExecutors.getInstance().networkIO().execute(()->{
                    JMDeviceFunc.checkBltSetting(address);
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothConnect(true, JMDeviceFunc.isChecked(currAddress));
                    }
                });
            }
            return true;
        }

        // An unbonded device only gets bonding started, and the call still returns true. No
        // profile connection is attempted here. A device still in BOND_BONDING falls through to
        // false.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
            return true;
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Returns true before the proxy connects. A failure is reported later through
            // notifyConnectFailed.
            connect(context, device, bluetoothAdapter);
            return true;
        }
        return false;
    }
    @Override
    void close(Context context){
        // Closing only stops discovery; any headset link stays up.
        stopScan(context);

    }

    /**
     * The headset link made by connect is dropped through the same profile proxy, again calling
     * the hidden disconnect(BluetoothDevice) by reflection. With no current device there is
     * nothing to drop and the listener hears at once.
     */
    @Override
    public void disconnection(BluetoothConnectionEventListener listener) {
        if (currAddress == null) {
            listener.disconnected();
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(currAddress);
        bluetoothAdapter.getProfileProxy(MtApplication.getInstance(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                try {
                    Method method = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class);
                    method.setAccessible(true);
                    method.invoke(proxy, device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The proxy is released right after the call, whether or not the reflective
                // disconnect worked, and the state below is cleared in both cases.
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                // Forgetting the device lets a later connect to the same address link again.
                currAddress = null;
                currDeviceName = "";
                blueToothConnected = false;
                // The app-wide StateData flag is cleared along with this object's own fields.
                StateData.setBluetoothConnect(false);
                listener.disconnected();
            }

            @Override
            public void onServiceDisconnected(int profile) {
                JMLog.i("headset service disconnect");
            }
        }, BluetoothProfile.HEADSET);
    }
    private void connect(Context context, BluetoothDevice device, BluetoothAdapter bluetoothAdapter) {
        JMLog.i("fuck " + device.getBluetoothClass().getMajorDeviceClass());
        JMLog.i("fuck " + device.getBluetoothClass().getDeviceClass());

        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                BluetoothHeadset headset = (BluetoothHeadset) proxy;
                try {
                    // connect(BluetoothDevice) is looked up reflectively. The public connect() has
                    // already returned true, so if the lookup or the call fails, listeners are
                    // told here that the connection failed.
                    Method method = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
                    method.setAccessible(true);
                    // Only an explicit false counts as failure. A true or null return sends
                    // nothing, so success is never reported from this method.
                    if (Boolean.FALSE.equals(method.invoke(headset, device))) {
                        notifyConnectFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyConnectFailed();
                }
                // Closed in every case, so each connect opens and releases its own proxy.
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Log.i("ccc ", "service disconnect");
            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * Sends false for both arguments: not connected, and the second flag, which the connect path
     * fills from JMDeviceFunc.isChecked, is false as well.
     */
    private void notifyConnectFailed() {
        for (OnStatusListener listener : listenerSet) {
            listener.bluetoothConnect(false, false);
        }
    }

}
