/*
 * Tracks whether the Bluetooth adapter is on, whether a device whose name contains AUTHORISED_NAME
 * is connected, and which such devices have been seen, and passes each change to every registered
 * OnStatusListener. getInstance hands out one shared object built by ClassicBtControlImpl.get(),
 * and subclasses supply connecting, scanning, closing and disconnecting. register installs two
 * broadcast receivers whose callbacks update bluetoothTurned, blueToothConnected, currAddress and
 * currDeviceName, and send device reports through foundedDevice, which merges them into
 * deviceList. checkLinkState and checkConnectedRemoteDevice look for an authorised device that is
 * already connected and report through a CheckListener, with positive results delivered later on
 * the networkIO executor. register and unregister are guarded by one atomic flag, so repeated
 * calls of either are no-ops.
 */
package org.cyridor.hello.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.cyridor.library.log.JMLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.util.StateData;

public abstract class AbsBlueToothControl {

    abstract boolean connect (Context context, BluetoothDevice device);

    abstract void startScan(Context context);

    abstract void stopScan(Context context);

    abstract void close(Context context);

    /**
     * Drops the link to the current device; the listener hears disconnected once that is done.
     */
    public abstract void disconnection(BluetoothConnectionEventListener listener);


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private static volatile AbsBlueToothControl instance = null;
    /**
     * One entry per BluetoothDevice, because Device.equals and hashCode use only the wrapped
     * device; entries are changed in place, since the list from getDeviceList holds these same
     * Device objects.
     */
    private final Set<Device> deviceList = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final int[] profiles;
    /**
     * checkConnectedRemoteDevice walks this array in order and the first profile reported
     * connected is the one it queries.
     */
    private final int[] profilesStates;

    /**
     * Address of the last authorised device seen connected; null until one is, and onDisConnect
     * ignores every other address.
     */
    String currAddress;
    /**
     * Matched with String.contains, so any device name holding this text as a case-sensitive
     * substring counts as authorised.
     */
    final static String AUTHORISED_NAME = "JM-C1";
    private BlueToothStateReceiver blueToothTurningReceiver;
    private BlueToothConnectReceiver blueToothConnectReceiver;

    /**
     * Copy-on-write, so receiver callbacks and executor tasks can iterate while listeners are
     * added or removed, each loop seeing a snapshot.
     */
    final Set<OnStatusListener> listenerSet = new CopyOnWriteArraySet<>();
    private final AtomicBoolean isRegistered = new AtomicBoolean(false);
    private boolean bluetoothTurned = false;
    boolean blueToothConnected = false;
    String currDeviceName = "";

    /**
     * The five-entry and nine-entry lists are built only from Android Q on, the first release that
     * defines BluetoothProfile.HEARING_AID; older releases get the shorter lists.
     */
    protected AbsBlueToothControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            profiles = new int[]{
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.A2DP,
                    BluetoothProfile.GATT,
                    BluetoothProfile.HEARING_AID,
                    BluetoothProfile.GATT_SERVER};
            profilesStates = new int[]{
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.A2DP,
                    BluetoothProfile.HEALTH,
                    BluetoothProfile.GATT,
                    BluetoothProfile.GATT_SERVER,
                    BluetoothProfile.HEARING_AID,
                    BluetoothProfile.HEARING_AID,
                    BluetoothProfile.HID_DEVICE,
                    BluetoothProfile.SAP};
        } else {
            profiles = new int[]{
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.A2DP,
                    BluetoothProfile.GATT,
                    BluetoothProfile.GATT_SERVER};
            profilesStates = new int[]{
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.A2DP,
                    BluetoothProfile.HEALTH,
                    BluetoothProfile.GATT,
                    BluetoothProfile.GATT_SERVER};

        }
    }

    /**
     * Later calls return the first instance built, whatever ClassicBtControlImpl.get() returns
     * afterwards.
     */
    public static AbsBlueToothControl getInstance() {
        if (instance == null) {
            synchronized (AbsBlueToothControl.class) {
                if (instance == null) {
                    instance = ClassicBtControlImpl.get();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the adapter state and caches it in bluetoothTurned. With localOpen true and the
     * adapter off, it also starts the system enable request, so the context must then be an
     * Activity or the cast throws; the answer still comes back false at once, and a later turn-on
     * reaches listeners through the state receiver.
     */
    public boolean isBtOn(Context context, boolean localOpen) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            if (localOpen) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableBtIntent, 1234);
            }
            bluetoothTurned = false;
            return false;
        }
        bluetoothTurned = true;
        return true;
    }

    /**
     * Returns a sorted copy through Device.compareTo: connected entries first, then connectable
     * ones, then strongest signal; the copy's elements are the live set entries.
     */
    public List<Device> getDeviceList() {
        ArrayList<Device> list = new ArrayList<>(deviceList);
        Collections.sort(list);
        return list;
    }

    public void clearDeviceList() {
        deviceList.clear();
    }

    /**
     * Name of the last authorised device seen connected; empty until one is.
     */
    public String getConnectName() {
        return currDeviceName;
    }

    public boolean getDeviceState() {
        return blueToothConnected;
    }

    /**
     * Devices with a null name or without AUTHORISED_NAME are ignored. For a known device the RSSI
     * is always updated without notice, and listeners hear deviceStatusChanged only when
     * canConnect or the bonded state differs. Example: checkBoundedDevice reports a bonded device
     * with canConnect false, then a scan reports it with true, so listeners are told once; a
     * repeat scan with the same values only changes rssi.
     */
    protected void foundedDevice(BluetoothDevice device, int rssi, boolean canConnect) {
        if (device.getName() == null || !device.getName().contains(AUTHORISED_NAME)) {
            return;
        }
        List<Device> allDevices = getDeviceList();
        if (allDevices.isEmpty()) {
            JMLog.d("new found : " + device.getAddress());
            newDevice(device, rssi, canConnect);
        } else {
            boolean have = false;
            for (Device bluetoothDevice : allDevices) {
                // BluetoothDevice.equals compares hardware addresses, so reports from different
                // sources about one device match here.
                if (bluetoothDevice.blDevice.equals(device)) {
                    bluetoothDevice.rssi = rssi;
                    if (bluetoothDevice.canConnect != canConnect || bluetoothDevice.isPaired != (BluetoothDevice.BOND_BONDED == device.getBondState())) {
                        bluetoothDevice.canConnect = canConnect;
                        bluetoothDevice.isPaired = BluetoothDevice.BOND_BONDED == device.getBondState();
                        if (!listenerSet.isEmpty()) {
                            for (OnStatusListener listener : listenerSet) {
                                listener.deviceStatusChanged(bluetoothDevice);
                            }
                        }
                    }
                    have = true;
                    break;
                }
            }
            if (!have) {
                JMLog.d("new found 1 : " + device.getAddress());
                newDevice(device, rssi, canConnect);
            }

        }
    }


    /**
     * Records the bond state as it is at discovery, adds the entry, then announces it to each
     * listener.
     */
    private void newDevice(BluetoothDevice device, int rssi, boolean canConnect) {
        Device bluetoothDevice = new Device(device);
        bluetoothDevice.canConnect = canConnect;
        bluetoothDevice.rssi = rssi;
        bluetoothDevice.isPaired = BluetoothDevice.BOND_BONDED == device.getBondState();
        bluetoothDevice.authorise();
        deviceList.add(bluetoothDevice);
        if (!listenerSet.isEmpty()) {
            for (OnStatusListener listener : listenerSet) {
                listener.newDevice(bluetoothDevice);
            }
        }
    }

    /**
     * Calls the hidden BluetoothAdapter.getConnectionState and BluetoothDevice.isConnected by
     * reflection. If an authorised bonded device is connected, it records it, sets
     * blueToothConnected and returns true at once, while the CheckListener hears connect(true, …)
     * later on the networkIO thread. In every other case, including a reflection failure caught
     * below, blueToothConnected is cleared and the listener hears connect(false, …) on the calling
     * thread.
     */
    public boolean checkLinkState(Context context, CheckListener checkListener) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean connected = false;
        try {
            Method connectedMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class<?>[]) null);
            connectedMethod.setAccessible(true);
            int ret = (int) connectedMethod.invoke(mBluetoothAdapter);
            if (ret == BluetoothAdapter.STATE_CONNECTED) {
                //说明连接上了，就可以对设备进行一系列操作了
                Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : bondedDevices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                    connectedMethod.setAccessible(true);
                    connected = (boolean) isConnectedMethod.invoke(device);
                    if (connected) {
                        if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(AUTHORISED_NAME)) {
                            currAddress = device.getAddress();
                            currDeviceName = device.getName();
                            blueToothConnected = true;
                            // checkBltSetting runs before isChecked is read, so the callback sees
                            // the result of that check for this address.
                            AppExecutors.getInstance().networkIO().execute(() -> {
                                JMDeviceFunc.checkBltSetting(currAddress);
                                // Added with RSSI -60 and canConnect true, so the entry sorts
                                // among connectable devices.
                                foundedDevice(device, -60, true);
                                checkListener.connect(true, JMDeviceFunc.isChecked(currAddress));
                            });
                            return true;
                        }
                    }
                }
            }
            blueToothConnected = false;
            checkListener.connect(false, JMDeviceFunc.isChecked(currAddress));
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        blueToothConnected = false;
        checkListener.connect(false, JMDeviceFunc.isChecked(currAddress));
        return connected;
    }


    /**
     * Stops any scan, then picks the first profile in profilesStates that the adapter reports
     * connected. The return value only says whether such a profile exists; whether it carries an
     * authorised device is answered later through MyServiceListener. When no profile is connected
     * the CheckListener is never called.
     */
    public boolean checkConnectedRemoteDevice(Context context, CheckListener listener) {
        stopScan(context);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int connectedProfile = -1;
        for (int profile : profilesStates) {
            if (mBluetoothAdapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                connectedProfile = profile;
                break;
            }
        }
        if (connectedProfile > -1) {
            mBluetoothAdapter.getProfileProxy(context, new MyServiceListener(mBluetoothAdapter, connectedProfile, listener), connectedProfile);
        }
        return connectedProfile > -1;
    }

    /**
     * Adds each bonded authorised device with canConnect false and RSSI -60, so these sort after
     * connectable entries that share the same connected flag.
     */
    public void checkBoundedDevice(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        Set<BluetoothDevice> boundedDevice = bluetoothAdapter.getBondedDevices();
        if (boundedDevice.isEmpty()) {
            return;
        }
        for (BluetoothDevice device : boundedDevice) {
            foundedDevice(device, -60, false);
        }
    }



    /**
     * Listeners are held in a set, so adding the same one twice registers it once.
     */
    public void addOnStatusListener(OnStatusListener onStatusListener) {
        listenerSet.add(onStatusListener);
    }

    public void removeOnStatusListener(OnStatusListener onStatusListener) {
        listenerSet.remove(onStatusListener);
    }

    /**
     * Replays the cached power and connection state to every listener, such as one just added that
     * missed earlier events.
     */
    public void notifyMe() {
        if (!listenerSet.isEmpty()) {
            for (OnStatusListener listener : listenerSet) {
                listener.bluetoothTurn(bluetoothTurned);
                listener.bluetoothConnect(blueToothConnected, JMDeviceFunc.isChecked(currAddress));
            }
        }
    }

    /**
     * Pass the same Context to unregister, because Android's unregisterReceiver throws for a
     * receiver that context did not register.
     */
    public void register(Context context) {
        if (isRegistered.compareAndSet(false, true)) {
            registerBlueToothTurningReceiver(context);
            registerBlueToothConnectReceiver(context);
        }
    }

    public void unregister(Context context) {
        if (isRegistered.compareAndSet(true, false)) {
            unregisterBlueToothTurningReceiver(context);
            unregisterBlueToothConnectReceiver(context);
        }
    }

    private void registerBlueToothTurningReceiver(Context context) {
        blueToothTurningReceiver = new BlueToothStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(blueToothTurningReceiver, intentFilter);
        blueToothTurningReceiver.setOnBlueToothStateListener(new BlueToothStateReceiver.OnBlueToothStateListener() {
            @Override
            public void onStateOn() {
                bluetoothTurned = true;
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothTurn(true);
                    }
                }
            }

            @Override
            public void onStateOff() {
                // Turning off also clears the shared StateData connection flag; turning on leaves
                // it for onConnect to set.
                StateData.setBluetoothConnect(false);
                bluetoothTurned = false;
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothTurn(false);
                    }
                }
            }

            @Override
            public void onStateTurningOn() {
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothTurning(true);
                    }
                }
            }

            @Override
            public void onStateTurningOff() {
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothTurning(false);
                    }
                }
            }
        });
    }

    private void unregisterBlueToothTurningReceiver(Context context) {
        context.unregisterReceiver(blueToothTurningReceiver);
    }

    private void registerBlueToothConnectReceiver(Context context) {
        blueToothConnectReceiver = new BlueToothConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(blueToothConnectReceiver, intentFilter);
        blueToothConnectReceiver.setOnBleConnectListener(new BlueToothConnectReceiver.OnBleConnectListener() {
            @Override
            public void onFound(BluetoothDevice device, int rssi) {
                if (device == null) {
                    return;
                }
                foundedDevice(device, rssi, true);
            }

            @Override
            public void onConnect(BluetoothDevice device) {
                JMLog.i("bl connected device id " + device.getAddress());
                if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(AUTHORISED_NAME)) {
                    blueToothConnected = true;
                    currAddress = device.getAddress();
                    currDeviceName = device.getName();
                    StateData.setBluetoothConnect(true);
                    AppExecutors.getInstance().networkIO().execute(() -> {
                        JMDeviceFunc.checkBltSetting(currAddress);
                        if (!listenerSet.isEmpty()) {
                            for (OnStatusListener listener : listenerSet) {
                                listener.bluetoothConnect(true, JMDeviceFunc.isChecked(currAddress));
                            }
                        }
                    });
                }
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                // currAddress and currDeviceName are kept after a disconnect, so getConnectName
                // still returns the last authorised name.
                if (!TextUtils.equals(device.getAddress(), currAddress)) {
                    return;
                }
                blueToothConnected = false;
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bluetoothConnect(false, JMDeviceFunc.isChecked(currAddress));
                    }
                }
                StateData.setBluetoothConnect(false);
            }

            @Override
            public void onBondStateChange(BluetoothDevice device) {

                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        listener.bondStateChange(device);
                    }
                }
            }
        });
    }

    private void unregisterBlueToothConnectReceiver(Context context) {
        context.unregisterReceiver(blueToothConnectReceiver);
    }

    /**
     * Callbacks arrive on the broadcast thread or the networkIO executor, depending on the event
     * path.
     */
    public interface OnStatusListener {
        void bluetoothConnect(boolean connect, boolean checked);

        void bluetoothTurn(boolean turn);

        void bluetoothTurning(boolean turn);

        void newDevice(Device device);

        void deviceStatusChanged(Device device);

        void onScan(boolean open);

        void bondStateChange(BluetoothDevice device);
    }

    /**
     * Mutable fields can change while the entry sits in the set, because equals and hashCode
     * depend only on blDevice.
     */
    public static class Device implements Comparable<Device> {

        final BluetoothDevice blDevice;
        int rssi;
        boolean canConnect;
        boolean isPaired;
        UUID connectedUUID;

        boolean connected;

        Device(BluetoothDevice blDevice) {
            this.blDevice = blDevice;
        }

        private boolean authorise() {
            return !TextUtils.isEmpty(blDevice.getName()) && blDevice.getName().contains(AUTHORISED_NAME);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Device device = (Device) o;
            return blDevice.equals(device.blDevice);
        }

        @Override
        public int hashCode() {
            return Objects.hash(blDevice);
        }

        /**
         * Orders by connected, then canConnect, then descending RSSI. Example: two connectable,
         * unconnected devices at -40 and -70 compare as Integer.compare(-70, -40) < 0 from the
         * first one's side, so -40 comes first.
         */
        @Override
        public int compareTo(Device o) {
            if (connected != o.connected) return connected ? -1 : 1;
            if (canConnect != o.canConnect) return canConnect ? -1 : 1;
            return Integer.compare(o.rssi, rssi);
        }

    }

    public interface CheckListener {
        void connect(boolean connect, boolean checked);
    }

    public interface BluetoothConnectionEventListener {
        void disconnected();
    }

    /**
     * Inner class so it can write the outer currAddress and currDeviceName; every path in
     * onServiceConnected closes the proxy.
     */
    private class MyServiceListener implements BluetoothProfile.ServiceListener {

        private final BluetoothAdapter mBluetoothAdapter;
        private final int connectedProfile;
        private final CheckListener listener;

        MyServiceListener(BluetoothAdapter mBluetoothAdapter, int connectedProfile, CheckListener listener) {
            this.mBluetoothAdapter = mBluetoothAdapter;
            this.connectedProfile = connectedProfile;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
            // A profile that shows no connected devices is reported as not connected.
            if (connectedDevices.isEmpty()) {
                listener.connect(false, JMDeviceFunc.isChecked(currAddress));
                mBluetoothAdapter.closeProfileProxy(connectedProfile, proxy);
                return;
            }
            for (BluetoothDevice device : connectedDevices) {
                if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(AUTHORISED_NAME)) {
                    currAddress = device.getAddress();
                    currDeviceName = device.getName();
                    JMLog.i("bl connected device positive : " + device.getName());
                    // The proxy is closed before the executor work, which needs only the
                    // BluetoothDevice already in hand.
                    mBluetoothAdapter.closeProfileProxy(connectedProfile, proxy);
                    AppExecutors.getInstance().networkIO().execute(() -> {
                        JMDeviceFunc.checkBltSetting(currAddress);
                        foundedDevice(device, -60, true);
                        listener.connect(true, JMDeviceFunc.isChecked(currAddress));
                    });
                    return;
                }
            }
            // Connected devices exist but none is authorised, so the result is still false.
            listener.connect(false, JMDeviceFunc.isChecked(currAddress));
            mBluetoothAdapter.closeProfileProxy(connectedProfile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Losing the profile service is reported as not connected.
            listener.connect(false, JMDeviceFunc.isChecked(currAddress));
        }
    }
}
