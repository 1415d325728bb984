package com.oplus.mydevices.quickapp.utils;

import kotlin.enums.EnumEntries;

import kotlin.enums.a_2;

public enum CardEngine {
    /**
     * Ordinals follow declaration order starting at 0, so reordering the constants changes every
     * ordinal().
     */
    QuickAppEngine,//0
    SmartEngine,
    Unknown;

    private static final EnumEntries $ENTRIES = a_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
