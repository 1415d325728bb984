/*
 * Response carrying device property definitions on top of BaseNetResponse. It holds a map from
 * string keys to lists of property modules, and each module can list value-dictionary entries with
 * an icon, a key and a value.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

import java.util.List;
import java.util.Map;

public class GetDevicePropertyNetResponse extends BaseNetResponse {
    public Map<String, List<PropertyModuleBean>> data;

    public static class PropertyModuleBean {
        public String code;
        public Integer format;
        /**
         * max and min are kept as strings, so numeric range checks need parsing first.
         */
        public String max;
        public String min;
        public String unit;
        public Integer siid;
        public List<ValueDictListBean> valueDictList;

        public static class ValueDictListBean {
            public String icon;
            public String key;
            public String value;
        }
    }
}
