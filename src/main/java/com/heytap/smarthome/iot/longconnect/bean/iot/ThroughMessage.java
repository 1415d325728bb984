/*
 * Pass-through message envelope. msg.biz holds a kind and throughData holds an untyped payload.
 * Device and room rename shapes are declared beside it. Unlike the other message beans, it does
 * not extend PushMessage.
 */
package com.heytap.smarthome.iot.longconnect.bean.iot;

import java.util.List;

public class ThroughMessage {

    public MsgBean msg;
    public String msgId;

    public String topic;
    public String key;
    public String ts;


    public static class MsgBean {
        public String biz;
        /**
         * Because it is typed Object, a JSON parser fills it with a generic structure that must
         * then be converted to a concrete bean.
         */
        public Object throughData;
    }

    public static class DeviceRenameBean {
        public String deviceId;
        public String newName;
    }

    public static class RoomRenameBean {
        public String id;
        public String newName;
        public String homeId;
        public List<String> deviceIds;
    }
}
