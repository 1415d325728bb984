/*
 * Callback contract that adds connection lifecycle events, such as IP connection, errors, results,
 * state changes, reconnection, disconnection, cancellation and auth results, on top of three
 * inherited listener interfaces. DefaultImpls holds a static helper for calling
 * onConnectingNoThreadPool with a defaulted message.
 */
package app.core;

import com.heytap.connect.TapConnection;

import kotlin.jvm.functions.Function1;

public interface ConnectionEventCallback extends LinkStateListener, MethodListener, ConnectionListener {

    void onIpConnected(Connection session, DnsAddress info);

    void onError(Object source, Throwable error);

    void onResult(StateFlags result);

    void onConnectingNoThreadPool(Connection session, int code, String message);

    void onStateChanged(TapConnection connection);

    void onCallback(Function1 callback);

    void onReconnected(TapConnection connection);

    void onDisconnected2(Connection session);

    void onConnectCancelled(Connection session);

    void onAuthResult(Connection session, boolean isReconnect);

    abstract class DefaultImpls {
        /**
         * Kotlin default-argument bridge. Bit 4 of mask marks the third argument, message, as left
         * out, so it is replaced by the empty string. A non-null marker means a super call, which
         * is rejected. Example: mask 4 becomes onConnectingNoThreadPool(session, code, "").
         */
        public static void onConnectingNoThreadPool$default(ConnectionEventCallback connectionEventCallback, Connection session, int code, String message, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onConnectingNoThreadPool");
            }
            if ((mask & 4) != 0) {
                message = "";
            }
            connectionEventCallback.onConnectingNoThreadPool(session, code, message);
        }
    }
}
