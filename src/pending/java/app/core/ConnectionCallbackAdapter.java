package app.core;

/**
 * Every callback is a no-op, so subclasses override only the callbacks they need. Each one still
 * rejects null for its non-null parameters.
 */
public abstract class ConnectionCallbackAdapter implements ConnectionListener {

    @Override
    public void onConnecting(final Connection connection, int type, String message) {
        NullChecks.checkParameterNotNull(connection, "connection");
        NullChecks.checkParameterNotNull(message, "message");
    }

    @Override
    public void onConnected(final Connection connection, final ConnectionState dispatcher) {
        NullChecks.checkParameterNotNull(connection, "connection");
        NullChecks.checkParameterNotNull(dispatcher, "dispatcher");
    }

    @Override
    public void onConnectFailed(final Connection connection, int errCode, String errMessage) {
        NullChecks.checkParameterNotNull(connection, "connection");
        NullChecks.checkParameterNotNull(errMessage, "errMessage");
    }

    @Override
    public void onConnectClosed(final Connection connection) {
        NullChecks.checkParameterNotNull(connection, "connection");
    }

    @Override
    public void onDisconnected(Connection connection, Throwable e) {
        // The throwable is not checked, so e may be null here.
        NullChecks.checkParameterNotNull(connection, "connection");
    }
}
