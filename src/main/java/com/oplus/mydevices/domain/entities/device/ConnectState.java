/*
 * Ten connection and discovery states, from connecting to online and offline. getEntries returns
 * them in declaration order, which also sets each constant's ordinal.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ConnectState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING,
    UNAUTHORIZED,
    UNDISCOVERED,
    DISCOVERED,
    COORDINATED,
    ON_LINE,
    OFF_LINE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
