package com.heytap.smarthome.iot.longconnect.bean;

/**
 * 返回请求结果为空的返回;
 */
public class EmptyResultNetResponse extends BaseNetResponse {
}
