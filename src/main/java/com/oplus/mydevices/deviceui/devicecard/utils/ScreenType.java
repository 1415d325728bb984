/*
 * Four screen size classes, from SMALL to LARGE_LANDSCAPE, which getEntries exposes as an
 * EnumEntries list built once.
 */
package com.oplus.mydevices.deviceui.devicecard.utils;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ScreenType {
    SMALL, MEDIUM, LARGE_PORTRAIT, LARGE_LANDSCAPE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
