/*
 * Request that pairs a client id with the list of topic strings to subscribe. Its toString prints
 * both, then appends the base request's own text.
 */
package com.heytap.smarthome.iot.longconnect.bean;

import com.heytap.smarthome.iot.net.BaseNetRequest;

import java.util.List;

public class SubscribeRequest extends BaseNetRequest {

  public String clientId;
  public List<String> topics;

  @Override public String toString() {
    return "SubscribeRequestHttp{" +
        "clientId='" + clientId + '\'' +
        ", topics=" + topics +
        "} "  +super.toString();
  }
}
