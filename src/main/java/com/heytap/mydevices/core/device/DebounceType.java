/*
 * Three categories of device update, declared with no fields or behavior.
 */
package com.heytap.mydevices.core.device;

public enum DebounceType {
    BATTERY_UPDATE,
    CONNECTION_STATE,
    NOISE_MODE_CHANGED
}
