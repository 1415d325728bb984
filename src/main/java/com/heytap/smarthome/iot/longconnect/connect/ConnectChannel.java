/*
 * Contract for a push connection. Callers open it with connect, then subscribe to device-bind and
 * per-device topics, and each outcome is reported through a SubResultCallback.
 */
package com.heytap.smarthome.iot.longconnect.connect;

import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;

import java.util.List;

public interface ConnectChannel {
    void connect(String url);

    void subscribeDeviceBind(SubResultCallback callback);

    void subscribeDeviceTopics(List<SubscribeDevicesRequest.DeviceSubscribeBean> data, SubResultCallback callback);//可支持批量订阅多个设备

    boolean isConnected();

    void close();

    /**
     * Link events and incoming payloads go to this listener.
     */
    void setOnConnectListener(OnConnectListener listener);

    void unSubscribeAllTopics(SubResultCallback callback);

    void unSubscribeDeviceInfo(SubResultCallback callback);

    /**
     * Takes the same bean list as subscribeDeviceTopics, so the same data can undo a subscription.
     */
    void unSubscribeDeviceTopic(List<SubscribeDevicesRequest.DeviceSubscribeBean> data, SubResultCallback callback);

    void reConnect();

}
