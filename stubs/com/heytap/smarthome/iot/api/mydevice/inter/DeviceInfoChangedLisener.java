// Stand-in for the smart-home IoT SDK's DeviceInfoChangedLisener: devices renamed, bound or unbound.
package com.heytap.smarthome.iot.api.mydevice.inter;

import java.util.List;

public interface DeviceInfoChangedLisener {
    void onDeviceInfoChanged(List<String> deviceIds, String type, String data);
}
