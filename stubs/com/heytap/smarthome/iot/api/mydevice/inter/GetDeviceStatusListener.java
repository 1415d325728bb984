// Stand-in for the smart-home IoT SDK's GetDeviceStatusListener: loading, result, error and end of a device
// status request.
package com.heytap.smarthome.iot.api.mydevice.inter;

import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew.DeviceStatusBeanNew;

import java.util.List;

public interface GetDeviceStatusListener {
    void getDevicesStatusLoading();

    void getDevicesStatusSuccess(List<DeviceStatusBeanNew> list);

    void getDevicesStatusfailed(int code, String msg);

    void getDevicesStatusCompleted();
}
