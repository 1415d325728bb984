/*
 * Card template kinds: control, single battery, multiple batteries and noise canceling. getEntries
 * returns the constants in declaration order.
 */
package com.oplus.mydevices.domain.entities.compat;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum TemplateType {
    CONTROL, SINGLE_BATTERY, MULTI_BATTERY, NOISE_CANCELING;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
