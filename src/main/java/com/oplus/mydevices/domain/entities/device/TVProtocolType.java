/*
 * Lists the protocol kinds a TV connection may use, with OTHERS as the catch-all, and exposes them
 * through getEntries in declaration order.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum TVProtocolType {
    O_NET,
    MIRACAST,
    LE_LINK,
    GOOGLE_CAST,
    OTHERS;


    private static final EnumEntries<TVProtocolType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TVProtocolType> getEntries() {
        return $ENTRIES;
    }
}
