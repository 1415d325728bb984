package app.core;

import com.oplus.mydevices.domain.entities.device.DeviceInfo;

public interface PanelDeviceStateProducer {
    /**
     * Computes the state of a device's panel entry from the device and whether the network is connected.
     */
    int getPanelDeviceState(DeviceInfo device, boolean isNetworkConnected);
}
