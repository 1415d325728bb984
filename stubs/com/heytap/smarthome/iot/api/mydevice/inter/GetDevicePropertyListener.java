// Stand-in for the smart-home IoT SDK's GetDevicePropertyListener: property modules by device, or an error.
package com.heytap.smarthome.iot.api.mydevice.inter;

import com.heytap.smarthome.iot.api.mydevice.bean.GetDevicePropertyNetResponse;

import java.util.List;
import java.util.Map;

public interface GetDevicePropertyListener {
    void getDevicesPropertySuccess(Map<String, List<GetDevicePropertyNetResponse.PropertyModuleBean>> properties);

    void getDevicesPropertyfailed(int code, String msg);
}
