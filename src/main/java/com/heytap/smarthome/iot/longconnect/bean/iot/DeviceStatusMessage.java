/*
 * Push message that reports a device's service state. Unlike DeviceEventMessage, it keeps its
 * payload private and exposes it only through getters and setters. The nested bean holds device,
 * message and sso ids plus a list of ServiceListBean entries. Each field stays null until it is
 * set.
 */
package com.heytap.smarthome.iot.longconnect.bean.iot;

import com.heytap.smarthome.iot.longconnect.bean.PushMessage;

import java.util.List;

public class DeviceStatusMessage extends PushMessage{

    /**
     * This is null until setMsg is called or a parser fills it, so callers must check it before
     * reading getMsg().getDeviceId().
     */
    private DeviceStatusMessageBean msg;

    public DeviceStatusMessageBean getMsg() {
        return msg;
    }

    public void setMsg(DeviceStatusMessageBean msg) {
        this.msg = msg;
    }

    public static class DeviceStatusMessageBean {

        private String deviceId;

        private String msgId;

        private String ssoId;

        private List<ServiceListBean> serviceList;

        public String getDeviceId() { return deviceId; }

        public String getMsgId() { return msgId; }


        public List<ServiceListBean> getServiceList() { return serviceList; }

        public String getSsoId() { return ssoId; }

        public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

        public void setMsgId(String msgId) { this.msgId = msgId; }

        /**
         * Stores the caller's list reference as given, so later changes to that list show through
         * getServiceList.
         */
        public void setServiceList(List<ServiceListBean> serviceList) { this.serviceList = serviceList; }

        public void setSsoId(String ssoId) { this.ssoId = ssoId; }
    }
}
