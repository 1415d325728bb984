package com.oplus.mydevices.domain.entities.device;

import app.core.EntryList;

import kotlin.enums.EnumEntriesKt;

/**
 * The DeviceInfo mapping uses DEFAULT whenever a connection carries no coordination state.
 */
public enum SynergyCoordinationState {
    DEFAULT,
    CAST;


    private static final EntryList<SynergyCoordinationState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EntryList<SynergyCoordinationState> getEntries() {
        return $ENTRIES;
    }
}
