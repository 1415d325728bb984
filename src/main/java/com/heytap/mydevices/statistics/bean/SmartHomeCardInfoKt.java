/*
 * String codes for the two smart home device states.
 */
package com.heytap.mydevices.statistics.bean;

public final class SmartHomeCardInfoKt {
    public static final String DEVICE_STATE_OFFLINE = "2";
    public static final String DEVICE_STATE_ONLINE = "1";
}
