/*
 * Ways a device can be deleted: none, three SDK APIs, an activity action or the Bluetooth API.
 * Only NONE counts as invalid.
 */
package com.oplus.mydevices.domain.entities.config;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DelDeviceMethod {
    NONE,
    MY_DEVICE_SDK_API,
    OP_SDK_API,
    SMARTHOME_SDK_API,
    ACTIVITY_ACTION,
    BLUE_TOOTH_API;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
