/*
 * Describes one page of a device-list response on top of BaseNetResponse. Paging fields (offset,
 * limit, end) sit beside a list of device entries, and each device entry can carry its own list of
 * jump entries. Every field is public and boxed, so a value missing from the payload stays null
 * rather than taking a primitive default.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

import java.util.List;

public class DeviceListNetResponseBean extends BaseNetResponse {

    public DataBean data;

    public static class DataBean {
        public Integer offset;
        public Integer limit;
        /**
         * Boxed Boolean, so callers checking for the last page must handle null as well as true
         * and false.
         */
        public Boolean end;
        public List<ListBean> list;

        public static class ListBean {
            public String roomName;
            public String roomId;
            public Integer deviceAccessType;
            public String manufacturerCode;
            public String instanceId;
            public String productId;
            public String parentDeviceId;
            public String categoryCode;
            public String icon;
            /**
             * Each device can have several jump entries, each with its own controlPath,
             * packageName, jumpType, pageType and position.
             */
            public List<DeviceJumpsBean> deviceJumps;
            public String h5Url;
            public Long createTime;
            public String deviceId;
            public Integer deviceType;
            public Integer type;
            public String name;



            /**
             * Nested two levels deep, so it is referenced as DataBean.ListBean.DeviceJumpsBean.
             */
            public static class DeviceJumpsBean {
                public String deviceName;
                public String controlPath;
                public Integer jumpType;
                public String packageName;
                public String deviceId;
                public Integer pageType;
                public Integer position;


            }
        }
    }
}
