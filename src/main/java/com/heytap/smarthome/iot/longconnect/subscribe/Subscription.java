/*
 * Value object pairing a subscriber and topic with an optional device filter and the listener to
 * call. equals and hashCode compare subscriber, topic and deviceId but not the listener or active
 * flag, and SubscribeManager relies on that to reject duplicate registrations.
 */
package com.heytap.smarthome.iot.longconnect.subscribe;

import android.text.TextUtils;

import java.util.Objects;

/**
 * 订阅通知的信息
 */
final class Subscription {
    final Object subscriber;//调用者对象
    final String topic;//指令名称
    /**
     * Read by SubscribeManager.post and postConnectChanged on other threads, hence volatile; the
     * constructor sets it true.
     */
    volatile boolean active;
    final String deviceId;//订阅设备
    final SubscribeListener mSubscribeListener;

    public Subscription(Object subscriber, String topic, SubscribeListener subscribeListener) {
        // Leaves deviceId null, which post treats like empty: messages from every device are
        // delivered.
        this(subscriber, topic, null, subscribeListener);
    }

    public Subscription(Object subscriber, String topic, String deviceId, SubscribeListener subscribeListener) {
        this.subscriber = subscriber;
        this.topic = topic;
        this.deviceId = deviceId;
        this.mSubscribeListener = subscribeListener;
        active = true;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription o = (Subscription) other;
            return Objects.equals(subscriber, o.subscriber)
                    && TextUtils.equals(topic, o.topic)
                    && TextUtils.equals(deviceId, o.deviceId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int iotSubscribeSum;
        // A null or empty deviceId adds nothing, so null and "" hash alike although equals tells
        // them apart; subscriber and topic must be non-null for this to run.
        if (!TextUtils.isEmpty(deviceId)) {
            iotSubscribeSum = subscriber.hashCode() + topic.hashCode() + deviceId.hashCode();
        } else {
            iotSubscribeSum = subscriber.hashCode() + topic.hashCode();
        }
        return iotSubscribeSum;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "subscriber=" + subscriber +
                ", topic='" + topic + '\'' +
                ", active=" + active +
                ", deviceId='" + deviceId + '\'' +
                ", mSubscribeListener=" + mSubscribeListener +
                '}';
    }
}
