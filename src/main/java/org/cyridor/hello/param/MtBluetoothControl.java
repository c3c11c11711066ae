/*
 * Keeps one lazily created holder, reached through getInstance, for the last Bluetooth snapshot
 * passed to setBluetooth. Its getters read that snapshot's connect flag, name and type, and return
 * false or null until a snapshot has been set.
 */
package org.cyridor.hello.param;

public class MtBluetoothControl {

    private static MtBluetoothControl control;

    private Bluetooth bluetooth;

    public static MtBluetoothControl getInstance() {
        if (control == null) {
            control = new MtBluetoothControl();
        }
        return control;
    }

    public void setBluetooth(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean getConnect() {
        if (bluetooth == null) return false;
        return bluetooth.connect;
    }

    public String getName() {
        if (bluetooth == null) return null;
        return bluetooth.name;
    }

    public String getType() {
        if (bluetooth == null) return null;
        return bluetooth.type;
    }

    /**
     * Snapshot with no setters or getters of its own; the outer class reads its private fields
     * directly.
     */
    public static class Bluetooth {
        private String name;
        private String type;
        private boolean connect;

        public Bluetooth(String name, String type, boolean connect) {
            this.name = name;
            this.type = type;
            this.connect = connect;
        }
    }

}
