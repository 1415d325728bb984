/*
 * Callbacks from a ConnectChannel. onMessageReceived gets each non-empty payload string.
 */
package com.heytap.smarthome.iot.longconnect.connect;

public interface OnConnectListener {
    void onConnected(ConnectChannel channel);

    void onConnectFailed(ConnectChannel channel, int what, String reason);

    void onDisconnected(ConnectChannel channel, Throwable throwable);

    void onMessageReceived(String message);
}
