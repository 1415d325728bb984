// Stand-in for the smart-home IoT SDK's DeviceInfoChangedLisenerNew: a device's info changed, or devices were
// added or removed.
package com.heytap.smarthome.iot.api.platform.inter;

import java.util.List;

public interface DeviceInfoChangedLisenerNew {
    void onDeviceInfoChanged(String deviceId, String type, Object data);

    void onDeviceNumChanged(List<String> deviceIds, String type, String data);
}
