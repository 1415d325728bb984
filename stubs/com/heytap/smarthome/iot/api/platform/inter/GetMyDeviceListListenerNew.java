// Stand-in for the smart-home IoT SDK's GetMyDeviceListListenerNew: a BaseIoTCallback whose result is a List<MyDeviceInfoBeanNew>.
package com.heytap.smarthome.iot.api.platform.inter;

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew;

import java.util.List;

public interface GetMyDeviceListListenerNew extends BaseIoTCallback<List<MyDeviceInfoBeanNew>> {
}
