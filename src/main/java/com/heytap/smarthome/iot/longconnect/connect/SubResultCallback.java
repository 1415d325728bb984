/*
 * Outcome of a ConnectChannel subscribe or unsubscribe call.
 */
package com.heytap.smarthome.iot.longconnect.connect;

public interface SubResultCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
