/*
 * Carries a device reference (did), two int identifiers (ssid and iid), a control path and a code.
 * These are exposed through getters and setters and printed by toString. The control path can be
 * read under two getter names, and both return the same field.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

public class ComponentExtraStrBean {
    String did;
    /**
     * ssid and iid are primitive ints, so an unset value reads as 0 rather than null.
     */
    int ssid;
    int iid;
    /**
     * The field name starts with a capital letter, so setControlPath assigns it without
     * this-qualification. Both control-path getters read this one field.
     */
    String ControlPath;
    String code;

    public String getCode() {
        return code;
    }

    public String getControlPath() {
        return ControlPath;
    }

    /**
     * Returns exactly the same value as getControlPath; there is no separate deep-link field.
     */
    public String getDeepLinkControlPath(){
        return ControlPath;
    }
    public String getDid() {
        return did;
    }

    public int getIid() {
        return iid;
    }

    public int getSsid() {
        return ssid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setControlPath(String controlPath) {
        ControlPath = controlPath;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setSsid(int ssid) {
        this.ssid = ssid;
    }

    /**
     * The order here differs from the field order: code comes first and ControlPath comes last.
     */
    @Override
    public String toString() {
        return "ComponentExtraStrBean{" +
                "code='" + code + '\'' +
                ", did='" + did + '\'' +
                ", iid=" + iid +
                ", ssid=" + ssid +
                ", ControlPath='" + ControlPath + '\'' +
                '}';
    }
}
