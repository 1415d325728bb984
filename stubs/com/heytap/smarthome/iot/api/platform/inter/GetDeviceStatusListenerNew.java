// Stand-in for the smart-home IoT SDK's GetDeviceStatusListenerNew: a BaseIoTCallback whose result is a List<MyDeviceStatusBeanNew>.
package com.heytap.smarthome.iot.api.platform.inter;

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew;

import java.util.List;

public interface GetDeviceStatusListenerNew extends BaseIoTCallback<List<MyDeviceStatusBeanNew>> {
}
