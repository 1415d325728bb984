/*
 * Subtitle display modes: headset battery, battery only or title only. They are exposed through a
 * cached EnumEntries list and protected from shrinking by @Keep.
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum SubTitleDisplayMode {
    HEADSET_BATTERY, BATTERY_ONLY, TITLE_ONLY;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
