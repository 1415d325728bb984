/*
 * Battery kinds: one SINGLE battery, or LEFT, RIGHT and BOX parts that convertBatteryInfo returns
 * in that order.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum BatteryType {
    SINGLE, LEFT, RIGHT, BOX;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
