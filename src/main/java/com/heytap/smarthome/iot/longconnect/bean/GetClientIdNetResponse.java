/*
 * Response whose data field holds a GetClientIdBo, next to the inherited trace id and timestamp.
 */
package com.heytap.smarthome.iot.longconnect.bean;

public class GetClientIdNetResponse extends BaseNetResponse {

  public GetClientIdBo data;

  @Override public String toString() {
    return "GetClientIdResponse{" +
        "data=" + data + "} " + super.toString();
  }
}
