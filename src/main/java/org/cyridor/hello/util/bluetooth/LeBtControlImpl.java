/*
 * Scans for Bluetooth LE devices and manages one GATT connection through a lazily created
 * singleton. startScan and stopScan drive the system LE scanner, and mScanCallback passes each
 * result to foundedDevice. connect either starts bonding or opens or reuses the single GATT handle
 * kept in mBluetoothGatt. connectCb then starts service discovery, reports connection state to
 * every registered OnStatusListener, and records the last characteristics that have notify, write
 * and read properties. Characteristic and descriptor traffic is logged as text plus a hex dump.
 * mScanning, mBluetoothGatt and mAddress are instance state shared by the scan and connect paths
 * and the callbacks.
 */
package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.cyridor.library.log.JMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LeBtControlImpl extends AbsBlueToothControl {

    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

    private static volatile AbsBlueToothControl instance;

    private LeBtControlImpl() {

    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null test inside the lock stops two racing threads from each creating
     * an instance.
     */
    static AbsBlueToothControl get() {
        if (instance == null) {
            synchronized (LeBtControlImpl.class) {
                if (instance == null) {
                    instance = new LeBtControlImpl();
                }
            }
        }

        return instance;
    }

    /**
     * True from startScan until stopScan or onScanFailed clears it, so a running scan is never
     * started twice.
     */
    private boolean mScanning = false;

    @Override
    public void startScan(Context context) {
        // A repeated start returns here without logging or telling listeners, so onScan(true) is
        // sent once per real start.
        if (mScanning) {
            return;
        }
        JMLog.i("start scan");
        mScanning = true;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Results arrive on mScanCallback, and stopScan must pass this same callback object so
        // that the scanner can find and stop this scan.
        manager.getAdapter().getBluetoothLeScanner().startScan(mScanCallback);
        if (!listenerSet.isEmpty()) {
            for (OnStatusListener listener : listenerSet) {
                listener.onScan(true);
            }
        }
    }

    @Override
    public void stopScan(Context context) {
        // When no scan is running, nothing happens, so listeners hear onScan(false) only for a
        // scan that was actually running.
        if (mScanning) {
            JMLog.i("stop scan");
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            manager.getAdapter().getBluetoothLeScanner().stopScan(mScanCallback);
            mScanning = false;
            if (!listenerSet.isEmpty()) {
                for (OnStatusListener listener : listenerSet) {
                    listener.onScan(false);
                }
            }
        }
    }

    @Override
    void close(Context context) {
        // Only scanning is stopped here; the GATT handle and mAddress stay as they are.
        stopScan(context);
    }

    /**
     * Drops the GATT link; the handle is kept so that connect can reuse it for the same address.
     */
    @Override
    public void disconnection(BluetoothConnectionEventListener listener) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        // The flag is cleared and the listener is called at once, without waiting for
        // STATE_DISCONNECTED in connectCb; a null listener throws here.
        blueToothConnected = false;
        listener.disconnected();
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> foundedDevice(device, rssi, true);

    private final List<ScanFilter> mScanFilters = Collections.singletonList(new ScanFilter.Builder().setDeviceName("JM-C1").build());
    private final ScanSettings mScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            // ScanResult.isConnectable exists only from Android O (API 26), so on older releases
            // every result is passed as connectable.
            foundedDevice(result.getDevice(), result.getRssi(), Build.VERSION.SDK_INT < Build.VERSION_CODES.O || result.isConnectable());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // A null or empty batch is ignored, so foundedDevice never sees a null list.
            if (results == null || results.isEmpty()) {
                return;
            }
            for (ScanResult result : results) {
                foundedDevice(result.getDevice(), result.getRssi(), Build.VERSION.SDK_INT < Build.VERSION_CODES.O || result.isConnectable());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // mScanning is cleared after a failure, so a later startScan can start a new scan.
            mScanning = false;
            // A failed scan is reported to listeners the same way as a stopped scan.
            if (!listenerSet.isEmpty()) {
                for (OnStatusListener listener : listenerSet) {
                    listener.onScan(false);
                }
            }
        }
    };

    /**
     * The single GATT handle, replaced on each fresh connect; mAddress records which device it
     * belongs to, and connect uses it to decide whether the handle can be reused.
     */
    private BluetoothGatt mBluetoothGatt;
    private String mAddress;

    @Override
    boolean connect(Context context, BluetoothDevice device) {
        String address = device.getAddress();
        // A null address returns false before any bond or GATT call is made.
        if (address == null) {
            JMLog.w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // An unbonded device only starts pairing and returns true without opening GATT, so the
        // caller must call connect again once the device is bonded.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();

            return true;
        }

        // Previously connected device.  Try to reconnect.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // For the same address with a handle still open, connect() on the existing handle
            // reconnects it, and its result becomes the return value.
            if (mAddress != null && mAddress.equals(address)
                    && mBluetoothGatt != null) {
                if (mBluetoothGatt.connect()) {
                    return true;
                } else {
                    return false;
                }
            }

            // autoConnect is true, so the link comes up whenever the device is in range instead of
            // failing fast. Any previous handle is closed first, and the field now refers to the
            // new handle.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(context, true, connectCb);
            mAddress = address;
            return true;
        }

        // Reached for BOND_BONDING, so a connect made while pairing is still in progress returns
        // false and does nothing.
        return false;
    }

    /**
     * Maps UUID strings to display names during discovery; keys must be lowercase, because
     * UUID.toString produces lowercase hex, and a missed lookup yields "unknown service" or
     * "unknown characteristic".
     */
    private HashMap<String, String> attributes = new HashMap() {
        {
            // Sample Services.
            put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
            put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
            // Sample Characteristics.
            put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
            put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        }
    };

    private final static String LIST_NAME = "NAME";
    private final static String LIST_UUID = "UUID";

    /**
     * These three fields and the UUIDs on the next line are assigned only in onServicesDiscovered
     * and are never cleared, so before the first discovery they are null, and afterwards they keep
     * the values from the latest discovery that found a matching characteristic.
     */
    private BluetoothGattCharacteristic bleReadGattCharacteristic;
    private UUID notifyServiceUuid, notifyCharacteristicUuid;
    private BluetoothGattCharacteristic bleWriteGattCharacteristic;

    private final BluetoothGattCallback connectCb = new BluetoothGattCallback() {

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            JMLog.i("le onPhyUpdate " + gatt.getDevice().getAddress());
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            JMLog.i("le onPhyRead " + gatt.getDevice().getAddress());

        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            JMLog.i("le onConnectionStateChange state: " + newState + " address: " + gatt.getDevice().getAddress());

            // States other than connected and disconnected, such as connecting, are only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!listenerSet.isEmpty()) {
                    for (OnStatusListener listener : listenerSet) {
                        // The second argument comes from the inherited currAddress field, not from
                        // the gatt argument's device address.
                        listener.bluetoothConnect(false, JMDeviceFunc.isChecked(currAddress));
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Listeners hear of a connection only here, after service discovery, and not on
            // STATE_CONNECTED. A failed discovery is not reported as connected.
            if (status == BluetoothGatt.GATT_SUCCESS && !listenerSet.isEmpty()) {
                for (OnStatusListener listener : listenerSet) {
                    listener.bluetoothConnect(true, JMDeviceFunc.isChecked(currAddress));
                }
            }

            JMLog.i("le onServicesDiscovered " + gatt.getDevice().getAddress());

            // A failed discovery still reaches this point, so the services are read whatever the
            // status is.
            if (mBluetoothGatt != null) {
                List<BluetoothGattService> services = mBluetoothGatt.getServices();
                // A null list returns early after listeners may already have been told of the
                // connection.
                if (services == null) {
                    return;
                }
                String serviceUUID = null;
                ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<>();
                ArrayList<ArrayList<BluetoothGattCharacteristic>> gattCharacteristicData = new ArrayList<>();
                ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicDataList = new ArrayList<>();
                // Across all services, the last characteristic with each property wins. For
                // notify, notifyServiceUuid takes the service UUID and notifyCharacteristicUuid the
                // characteristic UUID.
                for (BluetoothGattService service : services) {
                    // Each service gets a map with LIST_UUID and LIST_NAME keys, in the order
                    // getServices returns them.
                    HashMap<String, String> currentServiceData = new HashMap();
                    serviceUUID = service.getUuid().toString();
                    currentServiceData.put(LIST_UUID, serviceUUID);
                    String name = attributes.get(serviceUUID) == null ? "unknown service" : attributes.get(serviceUUID);
                    currentServiceData.put(LIST_NAME, name);
                    gattServiceData.add(currentServiceData);
                    ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                            new ArrayList<>();
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            service.getCharacteristics();
                    ArrayList<BluetoothGattCharacteristic> charas =
                            new ArrayList<>();

                    // Loops through available Characteristics.
                    for (BluetoothGattCharacteristic gattCharacteristic :
                            gattCharacteristics) {
                        int property = gattCharacteristic.getProperties();
                        JMLog.i("chara property : " + property);

                        // Properties form a bitmask; for example, 0x1A is READ 0x02, WRITE 0x08
                        // and NOTIFY 0x10, so that characteristic fills all three slots.
                        // PROPERTY_WRITE_NO_RESPONSE (0x04) alone does not set
                        // bleWriteGattCharacteristic.
                        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            notifyServiceUuid = service.getUuid();
                            notifyCharacteristicUuid = gattCharacteristic.getUuid();
                        }

                        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                            bleWriteGattCharacteristic = gattCharacteristic;
                        }

                        if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            bleReadGattCharacteristic = gattCharacteristic;
                        }

                        // charas and gattCharacteristicGroupData grow together, so index i in one
                        // describes the same characteristic as index i in the other.
                        charas.add(gattCharacteristic);
                        HashMap<String, String> currentCharaData = new HashMap<>();
                        String uuid = gattCharacteristic.getUuid().toString();
                        currentCharaData.put(LIST_UUID, uuid);
                        name = attributes.get(uuid) == null ? "unknown characteristic" : attributes.get(uuid);
                        currentCharaData.put(LIST_NAME, name);
                        gattCharacteristicGroupData.add(currentCharaData);
                    }
                    // One entry per service is added to both outer lists, keeping them
                    // index-aligned with gattServiceData.
                    gattCharacteristicData.add(charas);
                    gattCharacteristicDataList.add(gattCharacteristicGroupData);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            super.onCharacteristicRead(gatt, characteristic, status);
            JMLog.i("le onCharacteristicRead " + gatt.getDevice().getAddress());

            // The characteristic is logged whatever the status is, so a failed read logs its stale
            // or null value.
            parseCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            JMLog.i("le onCharacteristicWrite " + gatt.getDevice().getAddress());

            // The value logged is the one held on the characteristic object after the write
            // callback.
            parseCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            JMLog.i("le onCharacteristicChanged " + gatt.getDevice().getAddress());

            // Notifications and indications from the device arrive here and are only logged.
            parseCharacteristic(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            JMLog.i("le onDescriptorRead " + gatt.getDevice().getAddress());

            parseDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            JMLog.i("le onDescriptorWrite " + gatt.getDevice().getAddress());

            parseDescriptor(descriptor);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            JMLog.i("le onReliableWriteCompleted " + gatt.getDevice().getAddress());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            JMLog.i("le onReadRemoteRssi " + gatt.getDevice().getAddress());

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            JMLog.i("le onMtuChanged " + gatt.getDevice().getAddress());
        }
    };

    /**
     * Needs a handle from connect, or this throws NullPointerException; the boolean from
     * readCharacteristic is not checked, and the value arrives later in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
    }

    private void parseCharacteristic(BluetoothGattCharacteristic characteristic) {
        JMLog.i("===========parse start");
        JMLog.i("chara uuid : " + characteristic.getUuid());
        // new String uses the platform default charset, which is UTF-8 on Android, so binary bytes
        // can show as replacement characters; the hex dump below shows the exact bytes.
        JMLog.i("chara value : " + (characteristic.getValue() == null ? "null" : new String(characteristic.getValue())));

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        // Each descriptor is logged with the value cached on the object, which stays null unless
        // it was read or set earlier.
        for (BluetoothGattDescriptor ds : descriptors) {
            JMLog.i("ds uuid : " + ds.getUuid());
            JMLog.i("ds value : " + (ds.getValue() == null ? "null" : new String(ds.getValue())));
        }

        byte[] dataBytes = characteristic.getValue();
        if (dataBytes != null && dataBytes.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(dataBytes.length);
            for (byte byteChar : dataBytes) {
                // %02X prints a byte as unsigned two-digit hex, so -1 becomes "FF"; bytes {0x48,
                // 0x69} log as "Hi" followed by a line "48 69 ".
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            JMLog.i(new String(dataBytes) + "\n" + stringBuilder.toString());
        }

        JMLog.i("===========parse end");
    }

    /**
     * Logs a descriptor in the same layout as parseCharacteristic: UUID, text value, then a hex
     * dump when the value is non-empty.
     */
    private void parseDescriptor(BluetoothGattDescriptor ds) {
        JMLog.i("===========ds parse start");
        JMLog.i("ds uuid : " + ds.getUuid());
        JMLog.i("ds value : " + (ds.getValue() == null ? "null" : new String(ds.getValue())));

        byte[] dataBytes = ds.getValue();
        if (dataBytes != null && dataBytes.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(dataBytes.length);
            for (byte byteChar : dataBytes) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            JMLog.i(new String(dataBytes) + "\n" + stringBuilder.toString());
        }

        JMLog.i("===========ds parse end");
    }
}
