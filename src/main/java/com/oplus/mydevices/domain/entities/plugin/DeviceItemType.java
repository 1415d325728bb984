/*
 * Two device item kinds, SINGLE and PACKER. @Keep stops code shrinking from removing or renaming
 * the enum, and getEntries caches values() once.
 */
package com.oplus.mydevices.domain.entities.plugin;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum DeviceItemType {
    SINGLE,
    PACKER,;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
