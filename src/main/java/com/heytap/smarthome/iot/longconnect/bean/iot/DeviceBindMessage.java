/*
 * Push message body for device binding, carrying a list of device ids and an integer flag.
 */
package com.heytap.smarthome.iot.longconnect.bean.iot;

import com.heytap.smarthome.iot.longconnect.bean.PushMessage;

import java.util.List;

public class DeviceBindMessage extends PushMessage {

    public MsgBean msg;

    public static class MsgBean {
        public List<String> deviceIds;
        public int flag;
    }
}
