// Stand-in for the smart-home IoT SDK's BaseIoTCallback: start, result, error and end of a server request.
package com.heytap.smarthome.iot.api.platform.inter;

public interface BaseIoTCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onError(int code, String msg);

    void onComplete();
}
