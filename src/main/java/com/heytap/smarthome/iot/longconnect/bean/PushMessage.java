package com.heytap.smarthome.iot.longconnect.bean;

/**
 * Keeps ts as a string. This is not the connect-package PushMessage that LongConnectionManager
 * parses.
 */
public class PushMessage {

  /**
   * topic : 或者空
   * msgId : 111
   * ts : 1242424354
   * key :
   */

  public String topic;
  public String msgId;
  public String ts;
  public String key;
  public String deviceId;

}
