// Stand-in for the smart-home IoT SDK's DeviceWhiteListListenerNew: the supported product list, or an error.
package com.heytap.smarthome.iot.api.platform.inter;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface DeviceWhiteListListenerNew {
    void onStart();

    void onSuccess(List models);

    void onError(int code, String msg);

    void onComplete();
}
