package com.oplus.mydevices.domain.entities.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.a_2;

/**
 * Where a card's data came from: built locally on the device or delivered by the server.
 */
public enum CardSource {
    LOCAL, SERVER;

    private static final EnumEntries $ENTRIES = a_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
