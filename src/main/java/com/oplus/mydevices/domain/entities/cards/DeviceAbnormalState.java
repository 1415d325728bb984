/*
 * Abnormal device states: none, a network error or a time error. Declaration order fixes each
 * ordinal, so reordering changes ordinal().
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum DeviceAbnormalState {
    NONE, NETWORK_ERROR, TIME_ERROR;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
