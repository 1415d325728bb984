/*
 * Status icon choice, either a screen-cast icon or none. @Keep keeps the constant names intact for
 * lookups by name.
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum StatusIconType {
    SCREEN_CAST, NONE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
