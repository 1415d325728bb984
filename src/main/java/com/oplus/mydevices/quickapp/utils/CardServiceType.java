/*
 * Card service kinds in a fixed order, from DevicePackCard at ordinal 0 through Unknown at 3.
 * Reordering them changes their ordinals.
 */
package com.oplus.mydevices.quickapp.utils;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CardServiceType {
    DevicePackCard,//0
    DeviceSingleCard,
    DeviceLockCard,
    Unknown;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
