package app.core;

public interface ConnectionListener {
    void onConnectClosed(Connection connection);

    void onConnectFailed(Connection connection, int code, String message);

    void onConnected(Connection connection, ConnectionState connectionState);

    void onConnecting(Connection connection, int code, String message);

    void onDisconnected(Connection connection, Throwable th);

    // Fills in the default message of onConnecting when bit 4 of the mask is set.
    abstract class ConnectionListenerDefaults {
        public static void onConnecting(ConnectionListener connectionListener, Connection connection, int code, String message, int mask, Object marker) {
            // A non-null marker means a super call with defaults, which this form cannot serve.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onConnecting");
            }
            // Only mask value 4 matters; other bits leave the message unchanged, and connection
            // and code always pass through.
            connectionListener.onConnecting(connection, code, (mask & 4) != 0 ? "" : message);
        }
    }
}
