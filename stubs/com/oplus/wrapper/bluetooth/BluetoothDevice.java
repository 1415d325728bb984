// Stand-in for the vendor OS "wrapper" SDK's Bluetooth device (com.oplus.wrapper.bluetooth.BluetoothDevice):
// reaches the system-only calls of android.bluetooth.BluetoothDevice.
package com.oplus.wrapper.bluetooth;

public class BluetoothDevice {
    private final android.bluetooth.BluetoothDevice device;

    public BluetoothDevice(android.bluetooth.BluetoothDevice device) {
        this.device = device;
    }

    public boolean isConnected() {
        return device.isConnected();
    }

    public int getBatteryLevel() {
        return device.getBatteryLevel();
    }

    public int connect() {
        return device.connect();
    }

    public int disconnect() {
        return device.disconnect();
    }

    public boolean removeBond() {
        return device.removeBond();
    }

    /** The value of one metadata key of the device; null when it has none. */
    public byte[] getMetadata(int key) {
        return device.getMetadata(key);
    }
}
