// Stand-in for the smart-home IoT SDK's GetUICardKeyCallbackNew: UI card keys by device, or an error.
package com.heytap.smarthome.iot.api.platform.inter;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface GetUICardKeyCallbackNew {
    void onStart();

    void onSuccess(Map resultMap);

    void onError(int code, String msg);

    void onComplete();
}
