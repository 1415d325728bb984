package app.core;

public interface ConnectionListener {
    void onConnectClosed(Connection connection);

    void onConnectFailed(Connection connection, int i, String str);

    void onConnected(Connection connection, ConnectionState connectionState);

    void onConnecting(Connection connection, int i, String str);

    void onDisconnected(Connection connection, Throwable th);

    // Fills in the default message of onConnecting when bit 4 of the mask is set.
    abstract class ConnectionListenerDefaults {
        public static void onConnecting(ConnectionListener connectionListener, Connection connection, int i, String str, int i2, Object obj) {
            // A non-null marker means a super call with defaults, which this form cannot serve.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onConnecting");
            }
            // Only mask value 4 matters; other bits leave the message unchanged, and connection
            // and i always pass through.
            connectionListener.onConnecting(connection, i, (i2 & 4) != 0 ? "" : str);
        }
    }
}
