/*
 * One service entry of a device message, made up of an int siid, its PropertiesBean list and a
 * pbBase64 string. The accessors store and return the references they are given.
 */
package com.heytap.smarthome.iot.longconnect.bean.iot;

import com.heytap.smarthome.iot.api.platform.bean.PropertiesBean;

import java.util.List;

public class ServiceListBean {

    private String pbBase64;
    /**
     * Because it is a primitive, it reads 0 when a parser finds no value for it, and that cannot
     * be told apart from an explicit 0.
     */
    private int siid;
    private List<PropertiesBean> properties;

    public String getPbBase64() {
        return pbBase64;
    }

    public List<PropertiesBean> getProperties() {
        return properties;
    }

    public int getSiid() {
        return siid;
    }

    public void setPbBase64(String pbBase64) {
        this.pbBase64 = pbBase64;
    }

    public void setProperties(List<PropertiesBean> properties) {
        this.properties = properties;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    /**
     * Prints siid and properties but not pbBase64.
     */
    @Override
    public String toString() {
        return "ServiceListBean{" +
                "siid=" + siid +
                ", properties=" + properties +
                '}';
    }
}
