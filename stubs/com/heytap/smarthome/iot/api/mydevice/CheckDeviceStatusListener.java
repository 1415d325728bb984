// Stand-in for the smart-home IoT SDK's CheckDeviceStatusListener: result of checking the device list status.
package com.heytap.smarthome.iot.api.mydevice;

public interface CheckDeviceStatusListener {
    void checkDeviceStatusSuccess();

    void checkDeviceStatusFailed();
}
