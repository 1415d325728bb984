// Stand-in for the smart-home IoT SDK's SubscribeDevicesRequest: body of a device topic subscription.
package com.heytap.smarthome.iot.api.comm.bean;

import java.util.List;

public class SubscribeDevicesRequest {
    private String clientId;
    private List<DeviceSubscribeBean> deviceSubBos;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceSubBos(List<DeviceSubscribeBean> deviceSubBos) {
        this.deviceSubBos = deviceSubBos;
    }

    public static class DeviceSubscribeBean {
        private String deviceId;
        private List<String> topics;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setTopics(List<String> topics) {
            this.topics = topics;
        }
    }
}
