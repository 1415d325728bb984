/*
 * Base network response that adds a trace id and a timestamp to the fields of AbstractResponse.
 */
package com.heytap.smarthome.iot.longconnect.bean;

public class BaseNetResponse extends AbstractResponse {
  private String traceId;
  private Long ts;

  public Long getTs() {
    return ts;
  }

  public String getTraceId() {
    return traceId;
  }

  public void setTraceId(String traceId) {
    this.traceId = traceId;
  }

  public void setTs(Long ts) {
    this.ts = ts;
  }

  /**
   * Prints code and msg through the inherited getters, then appends the parent's own text.
   */
  @Override public String toString() {
    return "BaseResponse{" +
        "ts='" + ts + '\'' + "code='" + getCode() + '\'' + "msg='" + getMsg()+ '\'' +
        "traceId='" + traceId + '\'' +
        "} " + super.toString();
  }
}
