package app.core;

import com.heytap.connect.TapConnection;

/**
 * Accepts every message and, on each one, makes a call on its connection.
 */
public final class TapConnectionMessageHandler implements MessageHandler {
    public final TapConnection client;

    public TapConnectionMessageHandler(TapConnection tapConnection) {
        NullChecks.checkParameterIsNotNull(tapConnection, "client");
        this.client = tapConnection;
    }

    public boolean isMessageValid(ConnectionMessage message) {
        NullChecks.checkParameterIsNotNull(message, "message");
        // Every non-null message is accepted; a null one fails the parameter check.
        return true;
    }

    public void handleMessage(ConnectionMessage message) {
        NullChecks.checkParameterIsNotNull(message, "message");
        // Hands this connection with a true flag to the connection's handler.
        this.client.l().n(this.client, true);
    }

    /**
     * Casts the raw message, so any other type throws ClassCastException.
     */
    @Override
    public boolean isMessageAvailable(Object message) {
        return isMessageValid((ConnectionMessage) message);
    }

    @Override
    public void onReceivedMessage(Object message) {
        handleMessage((ConnectionMessage) message);
    }
}
