package com.oplus.mydevices.domain.entities.plugin;

import kotlin.enums.EnumEntries;
import app.core.Preserved;

import kotlin.enums.a_2;

/**
 * Plugin device item kinds. They have no serialized codes, so name() and ordinal() identify them.
 */
@Preserved
public enum DeviceItemType {
    SINGLE,
    PACKER,;

    private static final EnumEntries $ENTRIES = a_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
