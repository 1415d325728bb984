/*
 * Holds the property description response: data maps a string key to a list of property modules,
 * each with a code, format, min and max as strings, siid, unit and a list of key, value and icon
 * entries.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

import java.util.List;
import java.util.Map;

public class GetDevicePropertyNetResponseNew extends BaseNetResponse{

    public Map<String, List<PropertyModuleBeanNew>> data;

    public static class PropertyModuleBeanNew {

        public String code;
        public Integer format;
        public String max;
        public String min;
        public Integer siid;
        public String unit;
        public List<ValueDictListBean> valueDictList;

        public static class ValueDictListBean {

            public String key;
            public String icon;
            public String value;
        }
    }
}
