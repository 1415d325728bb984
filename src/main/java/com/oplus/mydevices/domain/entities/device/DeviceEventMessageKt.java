/*
 * Integer codes for device event message types: none is -1, error 0, warn 1 and prompt 2.
 */
package com.oplus.mydevices.domain.entities.device;

public final class DeviceEventMessageKt {
    public static final int DEVICE_EVENT_MESSAGE_TYPE_ERROR = 0;
    public static final int DEVICE_EVENT_MESSAGE_TYPE_NONE = -1;
    public static final int DEVICE_EVENT_MESSAGE_TYPE_PROMPT = 2;
    public static final int DEVICE_EVENT_MESSAGE_TYPE_WARN = 1;
}
