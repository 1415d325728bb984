// Stand-in for the smart-home IoT SDK's DeviceControlRequestNew: body of a device control request.
package com.heytap.smarthome.iot.api.platform.bean.request;

public class DeviceControlRequestNew {
    private String deviceId;
    private int siid;
    private int iid;
    private String code;
    private Object value;
    private int fromType;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
