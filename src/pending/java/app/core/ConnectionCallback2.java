package app.core;

import com.heytap.connect.TapConnection;

public interface ConnectionCallback2 extends LinkStateListener, MethodListener, ConnectionListener {

    void onConnected2(ConnectSession session, DnsAddress info);

    void onError(Object source, Throwable error);

    void onResult(ConnectResult result);

    void onConnectingNoThreadPool(ConnectSession session, int code, String message);

    void onStateChanged(TapConnection connection);

    void onCallback(Function1 callback);

    void onReconnected(TapConnection connection);

    void onDisconnected2(ConnectSession session);

    void onConnectCancelled(ConnectSession session);

    void onAuthResult(ConnectSession session, boolean isReconnect);

    abstract class DefaultBridge2 {
        /**
         * Fills in defaulted arguments before calling the real method. A non-null marker means a
         * super call with defaults, which is rejected.
         */
        public static void onConnectingNoThreadPool$default(ConnectionCallback2 connectionCallback2, ConnectSession session, int code, String message, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onConnectingNoThreadPool");
            }
            // Bit 4 of the mask marks the third argument, message, as omitted, so it becomes an
            // empty string.
            if ((mask & 4) != 0) {
                message = "";
            }
            connectionCallback2.onConnectingNoThreadPool(session, code, message);
        }
    }
}
