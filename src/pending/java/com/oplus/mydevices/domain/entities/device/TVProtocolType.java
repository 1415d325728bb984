package com.oplus.mydevices.domain.entities.device;

import app.core.EntryList;

import kotlin.enums.EnumEntriesKt;

/**
 * getEntries returns the values in declaration order, with OTHERS last.
 */
public enum TVProtocolType {
    O_NET,
    MIRACAST,
    LE_LINK,
    GOOGLE_CAST,
    OTHERS;


    private static final EntryList<TVProtocolType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EntryList<TVProtocolType> getEntries() {
        return $ENTRIES;
    }
}
