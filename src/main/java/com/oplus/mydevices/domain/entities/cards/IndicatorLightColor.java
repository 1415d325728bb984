/*
 * Indicator light states for connect, discover and disconnect, protected by @Keep. getEntries
 * returns a list built once at class load.
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum IndicatorLightColor {
    CONNECT, DISCOVER, DISCONNECT;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
