/*
 * Push envelope whose fields all carry the messaging library's @MessageField annotation. Its msg
 * holds only a deviceId.
 */
package com.heytap.smarthome.iot.longconnect.connect;

import app.core.MessageField;

public class PushMessage {

    @MessageField
    public String deviceId;
    @MessageField
    public String key;
    @MessageField
    public String msgId;
    @MessageField
    public long ts;
    @MessageField
    public String topic;
    @MessageField
    public MsgBean msg;

    public static class MsgBean {
        public String deviceId;
    }

    /**
     * Lists the five flat fields but leaves out msg, and it quotes ts even though ts is a long.
     */
    @Override
    public String toString() {
        return "PushMessage{" +
                "deviceId='" + deviceId + '\'' +
                ", key='" + key + '\'' +
                ", msgId='" + msgId + '\'' +
                ", topic='" + topic + '\'' +
                ", ts='" + ts + '\'' +
                '}';
    }
}
