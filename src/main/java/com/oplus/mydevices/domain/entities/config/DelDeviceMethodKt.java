/*
 * Integer delete-method codes together with a validity check on DelDeviceMethod.
 */
package com.oplus.mydevices.domain.entities.config;

public final class DelDeviceMethodKt {
    public static final int DELETE_METHOD_ACTIVITY_ACTION = 1;
    public static final int DELETE_METHOD_NONE = -1;
    public static final int DELETE_METHOD_SDK_API = 0;

    /**
     * True for any non-null method except NONE, so both null and NONE give false.
     */
    public static final boolean isValid(DelDeviceMethod delDeviceMethod) {
        return delDeviceMethod != null && delDeviceMethod != DelDeviceMethod.NONE;
    }
}
