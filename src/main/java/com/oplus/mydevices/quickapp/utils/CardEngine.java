/*
 * Card engine kinds. The //0 note marks QuickAppEngine as ordinal 0, so reordering the constants
 * changes their ordinals.
 */
package com.oplus.mydevices.quickapp.utils;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CardEngine {
    QuickAppEngine,//0
    SmartEngine,
    Unknown;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
