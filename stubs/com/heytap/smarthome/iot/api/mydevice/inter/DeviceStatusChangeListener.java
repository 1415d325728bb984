// Stand-in for the smart-home IoT SDK's DeviceStatusChangeListener: a device status pushed by the server.
package com.heytap.smarthome.iot.api.mydevice.inter;

import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew.DeviceStatusBeanNew;

public interface DeviceStatusChangeListener {
    void onStatusReceivered(DeviceStatusBeanNew deviceStatusBean);
}
