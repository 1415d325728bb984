/*
 * Turns frames received on the long connection into payload strings for an OnConnectListener. The
 * framework calls onReceivedMessage(Object), which passes the frame to the typed overload. That
 * overload round-trips the body through Gson into LongConnectData and forwards only dataPayload.
 * The listener is fixed at construction and shared by every call.
 */
package com.heytap.smarthome.iot.longconnect.connect;

import app.core.AbstractMessageFilter;
import app.core.Connection;
import app.core.Message;

import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.StringUtils;

class MyProtoMessageProcessor extends AbstractMessageFilter {

    private static final String TAG = "LongConnectionManager.MyProtoMessageProcessor";
    /**
     * This may be null, in which case every payload is dropped without notice.
     */
    private final OnConnectListener mOnConnectListener;

    @Override
    public void onReceivedMessage(Object message) {
        // The body arrives typed as Object; this cast throws if it is not a Message.
        onReceivedMessage((Message) message);
    }

    /**
     * Serializes the body to JSON and parses it back, which turns whatever object type the body
     * has into a LongConnectData. For example, a body holding a map with a dataPayload key of
     * "abc" ends with the listener receiving "abc".
     */
    public void onReceivedMessage(Message message) {
        String dataStr = null;
        try {
            Object o = message.getBody();
            LongConnectData longConnectData = JsonUtil.buildGson().fromJson(JsonUtil.buildGson().toJson(o), LongConnectData.class);
            dataStr = longConnectData.dataPayload;
        } catch (Exception e) {
            IotLogUtil.d(TAG, "onReceivedMessage error:" + e.getMessage());
        }
        // A null or empty payload is never forwarded.
        if (mOnConnectListener != null && StringUtils.isNotEmpty(dataStr)) {
            mOnConnectListener.onMessageReceived(dataStr);
        }
    }

    public MyProtoMessageProcessor(Connection connection, OnConnectListener onConnectListener) {
        super(connection);
        mOnConnectListener = onConnectListener;
    }

    /**
     * Only logs the processor id, message id and body; it never calls the listener.
     */
    public void onMessageReceived(final String processorId, String messageId, String body, boolean isNack) {
        IotLogUtil.d(TAG, "on received message: " + processorId + ", messageId is " + messageId + ", content is " + body + " mOnConnectListener=" + mOnConnectListener);
    }
}
