/*
 * Two connection categories, connected and disconnected. @Keep protects the names from code
 * shrinking, and getEntries returns the cached entries.
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum ConnectStateCategory {
    CONNECTED, DISCONNECTED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
