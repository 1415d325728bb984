// Stand-in for the smart-home IoT SDK's PropertiesBean: one property of a device service (iid, code, value, ...).
package com.heytap.smarthome.iot.api.platform.bean;

public class PropertiesBean {
    private int iid;
    private String code;
    private Object value;
    private String desc;
    private int position;
    private int visible;
    private boolean loading;
    private long clickTs;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public long getClickTs() {
        return clickTs;
    }

    public void setClickTs(long clickTs) {
        this.clickTs = clickTs;
    }
}
