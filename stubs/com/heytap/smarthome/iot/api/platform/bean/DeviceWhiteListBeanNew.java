// Stand-in for the smart-home IoT SDK's DeviceWhiteListBeanNew: the server's supported-product list response.
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;
import java.util.List;

public class DeviceWhiteListBeanNew extends BaseNetResponse {
    private List<WhiteListBean> data;

    public List<WhiteListBean> getData() {
        return data;
    }

    public void setData(List<WhiteListBean> data) {
        this.data = data;
    }
}
