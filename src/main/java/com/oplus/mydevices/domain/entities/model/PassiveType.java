/*
 * Passive types carried in JSON, each serialized by Gson as the string of its int code ("1" VIEW,
 * "2" DEVICE_PROPERTY, "-1" OTHER), with getType returning that int.
 */
package com.oplus.mydevices.domain.entities.model;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

public enum PassiveType {

    @SerializedName("1")
    VIEW(1),
    @SerializedName("2")
    DEVICE_PROPERTY(2),
    @SerializedName("-1")
    OTHER(-1);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int type;

    PassiveType(int type) {
        this.type = type;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getType() {
        return type;
    }
}
