// Stand-in for the smart-home IoT SDK's ListUtils: empty checks on lists and maps.
package com.heytap.smarthome.iot.util;

import java.util.Collection;
import java.util.Map;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotNullOrEmpty(Collection<?> list) {
        return !isNullOrEmpty(list);
    }
}
