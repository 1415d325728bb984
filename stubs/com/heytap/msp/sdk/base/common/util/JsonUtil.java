// Stand-in for the MSP SDK's JsonUtil: writes a bean as JSON with Gson.
package com.heytap.msp.sdk.base.common.util;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }
}
