/*
 * Coordination states a device connection can report; toDeviceInfo uses DEFAULT when no connection
 * or state is present.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum SynergyCoordinationState {
    DEFAULT,
    CAST;


    private static final EnumEntries<SynergyCoordinationState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SynergyCoordinationState> getEntries() {
        return $ENTRIES;
    }
}
