/*
 * Declares how callers list Bluetooth devices, name a device, refresh, and register a listener.
 */
package app.core;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface HomeDataSource {
    List<BluetoothDevice> getDevices();

    String getDeviceName(Device device);

    void refresh();

    void setListener(BluetoothListener listener);
}
