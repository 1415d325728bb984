package com.heytap.smarthome.iot.longconnect;

import com.heytap.smarthome.iot.api.comm.bean.SubscribeDevicesRequest;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;

import java.util.List;

/**
 * Contract for the app's long connection. Subscribe calls report results through
 * SubResultCallback. connect() and reConnect() look up the account before touching the channel.
 */
public interface IConnection {

  /**
   * Connect to server with the current account.
   */
  void connect();

  /**
   * Return true if the message channel connected.
   */
  boolean isConnect();

  /**
   * notify the connection disconnected then it should reconnect again.
   */
  void reConnect();


  /**
   * stop reconnecting, close the channel and release the instance.
   */
  void closeAndRelease();


  void subscribeDeviceInfo(final SubResultCallback mResultCallback);
  void subscribeDeviceTopics(List<SubscribeDevicesRequest.DeviceSubscribeBean> topic,
      final SubResultCallback mResultCallback);

  void unSubscribeAllTopic(final SubResultCallback mResultCallback);
  void unSubscribeDeviceInfo(final SubResultCallback mResultCallback);
  void unSubscribeDeviceTopics(List<SubscribeDevicesRequest.DeviceSubscribeBean> topic,
      final SubResultCallback mResultCallback);
}
