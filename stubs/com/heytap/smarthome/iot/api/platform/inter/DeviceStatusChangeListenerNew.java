// Stand-in for the smart-home IoT SDK's DeviceStatusChangeListenerNew: changed properties of a device.
package com.heytap.smarthome.iot.api.platform.inter;

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew;

import java.util.List;

public interface DeviceStatusChangeListenerNew {
    void onStatusReceivered(String deviceId, List<MyDeviceStatusBeanNew.MyDevicePropertyNew> properties);
}
