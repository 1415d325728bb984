/*
 * Lists where a device record came from, with a fixed integer priority for each source; getEntries
 * exposes the constants as a Kotlin EnumEntries list.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum SourceType {
    UNKNOWN(0),
    SMARTHOME(8),
    OP_SYNERGY(9),
    DEVICE_APP(10),
    ONET(1000),
    BLUETOOTH(101),
    OAF(100);


    private static final EnumEntries<SourceType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Declaration order differs from priority order (ONET is 1000), so ordinal() cannot stand in
     * for it.
     */
    private final int priority;

    SourceType(int priority) {
        this.priority = priority;
    }

    public static EnumEntries<SourceType> getEntries() {
        return $ENTRIES;
    }

    public final int getPriority() {
        return this.priority;
    }
}
