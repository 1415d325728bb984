package com.heytap.smarthome.iot.longconnect.subscribe;

/**
 * 消息推送监听
 */
public interface SubscribeListener {
    /**
     * 发布消息时响应
     * @param topic 主题
     * @param deviceId 设备id
     * @param ts 消息发布时间
     * @param msg 正文
     */
    void onEvent(String topic, String deviceId, long ts, String msg);

}
