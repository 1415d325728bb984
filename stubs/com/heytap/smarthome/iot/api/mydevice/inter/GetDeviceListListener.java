// Stand-in for the smart-home IoT SDK's GetDeviceListListener: the user's device list, or an error.
package com.heytap.smarthome.iot.api.mydevice.inter;

import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean;

import java.util.List;

public interface GetDeviceListListener {
    void getDevicelistSuccess(List<MyDeviceListBean> list);

    void getDevicelistfailed(int code, String msg);
}
