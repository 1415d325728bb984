// Stand-in for the smart-home IoT SDK's MyDeviceStatusBeanNew: status of one device (online, approval, properties, latest event).
package com.heytap.smarthome.iot.api.platform.bean;

import java.util.List;

public class MyDeviceStatusBeanNew {
    private String deviceId;
    private boolean online;
    private boolean approval;
    private List<MyDevicePropertyNew> propertyList;
    private DeviceEventBeanNew eventBean;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isApproval() {
        return approval;
    }

    public void setApproval(boolean approval) {
        this.approval = approval;
    }

    public List<MyDevicePropertyNew> getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(List<MyDevicePropertyNew> propertyList) {
        this.propertyList = propertyList;
    }

    public DeviceEventBeanNew getEventBean() {
        return eventBean;
    }

    public void setEventBean(DeviceEventBeanNew eventBean) {
        this.eventBean = eventBean;
    }

    public static class MyDevicePropertyNew {
        private String code;
        private Object value;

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
    }
}
