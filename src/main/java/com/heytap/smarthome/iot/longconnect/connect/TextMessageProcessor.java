/*
 * Handles incoming long-connection messages by logging them. The Object overloads required by
 * MessageProcessor cast to Message and delegate to the typed overloads, so a non-Message argument
 * fails with a cast exception.
 */
package com.heytap.smarthome.iot.longconnect.connect;

import app.core.Message;
import app.core.MessageProcessor;

import com.heytap.smarthome.iot.util.IotLogUtil;

class TextMessageProcessor implements MessageProcessor {
    private static final String TAG = "LongConnectionManager.TextMessageProcessor";

    /**
     * A message is accepted only when its id is non-null and not blank after trimming, and its
     * body is non-null.
     */
    public boolean isMessageAvailable(Message item) {
        return item.getMessageId() != null && !item.getMessageId().trim().isEmpty() && item.getBody() != null;
    }

    @Override
    public boolean isMessageAvailable(Object item) {
        return isMessageAvailable((Message) item);
    }

    @Override
    public void onReceivedMessage(Object message) {
        onReceivedMessage((Message) message);
    }

    public void onReceivedMessage(Message message) {
        IotLogUtil.d(TAG, "on received message: " + message + ", content is " + message.getBody());
    }

    public TextMessageProcessor() {}
}
