// Stand-in for the smart-home IoT SDK's ServicesBeanNew: one service of a device with its properties.
package com.heytap.smarthome.iot.api.platform.bean;

import java.util.List;

public class ServicesBeanNew {
    private int siid;
    private List<PropertiesBean> properties;

    public int getSiid() {
        return siid;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public List<PropertiesBean> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertiesBean> properties) {
        this.properties = properties;
    }
}
