// Stand-in for the smart-home IoT SDK's GetLanguageListener: the path of a language pack, or an error.
package com.heytap.smarthome.iot.api.platform.inter;

public interface GetLanguageListener {
    void onSuccess(String filePath);

    void onError(int code, String msg);
}
