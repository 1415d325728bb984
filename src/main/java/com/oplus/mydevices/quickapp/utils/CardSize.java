/*
 * Card sizes from Size1x1 to Size4x2 plus Unknown, at ordinals 0 through 4, with getEntries
 * caching values() once.
 */
package com.oplus.mydevices.quickapp.utils;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CardSize {
    Size1x1,
    Size2x1,
    Size2x2,
    Size4x2,
    Unknown;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
