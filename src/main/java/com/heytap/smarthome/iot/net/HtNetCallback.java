/*
 * Declares request callbacks for start, success result, error code and message, completion.
 */
package com.heytap.smarthome.iot.net;

public interface HtNetCallback<T> {
    void onStart();

    void onSuccess(T t);

    void onError(int code, String msg);

    void onComplete();
}
