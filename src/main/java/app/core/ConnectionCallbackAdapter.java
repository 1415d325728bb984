/*
 * Provides no-op implementations of five ConnectionListener callbacks, so subclasses override only
 * the events they need. Each method just rejects null reference arguments through Kotlin's
 * Intrinsics checks, which throw NullPointerException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConnectionCallbackAdapter implements ConnectionListener {

    /**
     * Overrides that do not call super skip these null checks.
     */
    @Override
    public void onConnecting(final Connection connection, int type, String message) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public void onConnected(final Connection connection, final ConnectionState dispatcher) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
    }

    @Override
    public void onConnectFailed(final Connection connection, int errCode, String errMessage) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        Intrinsics.checkNotNullParameter(errMessage, "errMessage");
    }

    @Override
    public void onConnectClosed(final Connection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
    }

    @Override
    public void onDisconnected(Connection connection, Throwable e) {
        Intrinsics.checkNotNullParameter(connection, "connection");
    }
}
