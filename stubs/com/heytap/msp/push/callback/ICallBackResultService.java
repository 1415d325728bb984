// Stand-in for the push SDK's ICallBackResultService: results of push registration calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String result);

    void onError(int code, String message);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
