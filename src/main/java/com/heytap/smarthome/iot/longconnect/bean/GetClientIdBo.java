/*
 * Holds the client id string carried in a response's data field.
 */
package com.heytap.smarthome.iot.longconnect.bean;

public class GetClientIdBo {
  public String clientId;

  @Override public String toString() {
    return "GetClientIdBo{" +
        "clientId='" + clientId + '\'' +
        '}';
  }
}
