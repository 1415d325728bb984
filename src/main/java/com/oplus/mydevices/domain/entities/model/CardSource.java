/*
 * Two card origins, LOCAL and SERVER, with getEntries returning an EnumEntries list built once
 * from values() at class load.
 */
package com.oplus.mydevices.domain.entities.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CardSource {
    LOCAL, SERVER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
