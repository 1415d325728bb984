/*
 * Message processor bound to one TapConnection. Every non-null MqttMessage is accepted, and
 * handling one calls disconnect on the connection's event handler with this connection and true,
 * whatever the message holds. The untyped MessageProcessor methods cast to MqttMessage and
 * delegate to the typed pair.
 */
package app.core;

import com.heytap.connect.TapConnection;
import com.heytap.push.codec.mqtt.MqttMessage;

import kotlin.jvm.internal.Intrinsics;

public final class TapConnectionMessageHandler implements MessageProcessor {
    public final TapConnection client;

    public TapConnectionMessageHandler(TapConnection tapConnection) {
        Intrinsics.checkNotNullParameter(tapConnection, "client");
        this.client = tapConnection;
    }

    public boolean isMessageValid(MqttMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Any non-null message passes; a null one fails the parameter check first.
        return true;
    }

    public void handleMessage(MqttMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Hands this connection with a true flag to the connection's handler.
        this.client.getEventHandler().disconnect(this.client, true);
    }

    @Override
    public boolean isMessageAvailable(Object message) {
        // An argument that is not an MqttMessage throws ClassCastException here.
        return isMessageValid((MqttMessage) message);
    }

    @Override
    public void onReceivedMessage(Object message) {
        handleMessage((MqttMessage) message);
    }
}
