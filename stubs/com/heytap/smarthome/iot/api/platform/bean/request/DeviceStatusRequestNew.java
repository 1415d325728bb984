// Stand-in for the smart-home IoT SDK's DeviceStatusRequestNew: a device and the property codes asked for.
package com.heytap.smarthome.iot.api.platform.bean.request;

import java.util.List;

public class DeviceStatusRequestNew {
    private String deviceId;
    private List<String> propertyCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(List<String> propertyCode) {
        this.propertyCode = propertyCode;
    }
}
