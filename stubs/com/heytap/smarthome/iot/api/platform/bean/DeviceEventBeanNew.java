// Stand-in for the smart-home IoT SDK's DeviceEventBeanNew: the latest event of a device.
package com.heytap.smarthome.iot.api.platform.bean;

public class DeviceEventBeanNew {
    private String deviceId;
    private long eventTime;
    private String content;
    private String serviceCode;
    private String eventCode;

    public String getDeviceId() {
        return deviceId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getContent() {
        return content;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getEventCode() {
        return eventCode;
    }
}
