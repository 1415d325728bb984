/*
 * Holds one page of the device list response: the devices, plus the end, limit and offset paging
 * values.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

import java.util.List;

public class NetResponseDeviceListNew extends BaseNetResponse {

    public DataBean data;

    public static class DataBean {

        public Boolean end;
        public Integer limit;
        public Integer offset;
        public List<MyDeviceInfoBeanNew> devices;
    }
}
