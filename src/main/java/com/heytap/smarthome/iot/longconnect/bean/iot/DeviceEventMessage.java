/*
 * Push message that carries one device's id, a status string and its per-service entries.
 */
package com.heytap.smarthome.iot.longconnect.bean.iot;

import com.heytap.smarthome.iot.longconnect.bean.PushMessage;

import java.util.List;

public class DeviceEventMessage extends PushMessage {

    public MsgBean msg;

    /**
     * Chains the nested bean's text with the superclass's toString, so printing the message also
     * prints msg, each ServiceListBean in serviceList and the parent's fields.
     */
    @Override
    public String toString() {
        return "DeviceStatusMessage{" +
                "msg=" + msg +
                "} " + super.toString();
    }

    public static class MsgBean {
        public String deviceId;
        public String status;
        /**
         * Shares ServiceListBean with DeviceStatusMessage, so service entries from both kinds of
         * message have the same shape.
         */
        public List<ServiceListBean> serviceList;

        @Override
        public String toString() {
            return "FamilyInviteBean{" +
                    "deviceId='" + deviceId + '\'' +
                    ", status='" + status + '\'' +
                    ", serviceList=" + serviceList +
                    '}';
        }
    }
}
