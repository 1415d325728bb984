// Stand-in for the smart-home IoT SDK's JsonUtil: builds the Gson instance the SDK parses server JSON with.
package com.heytap.smarthome.iot.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static Gson buildGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
