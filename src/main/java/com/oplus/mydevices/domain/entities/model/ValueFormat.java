/*
 * Value format codes read from JSON. Gson maps the strings "1" through "12" to the constants in
 * declaration order, and getFormat returns the matching int, from 1 for BOOL to 12 for
 * STREMPTY_STRUCTING.
 */
package com.oplus.mydevices.domain.entities.model;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/**
 * 数据格式
 */
public enum ValueFormat {

    @SerializedName("1")
    BOOL(1),

    @SerializedName("2")
    ENUM(2),

    @SerializedName("3")
    NUMBER(3),

    @SerializedName("4")
    UINT32(4),
    @SerializedName("5")
    STRUCT(5),

    @SerializedName("6")
    ARRAY(6),
    @SerializedName("7")
    INT32(7),
    @SerializedName("8")
    INT64(8),
    @SerializedName("9")
    UINT64(9),
    @SerializedName("10")
    BYTES(10),
    @SerializedName("11")
    STRING(11),
    @SerializedName("12")
    STREMPTY_STRUCTING(12),

    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int format;

    /**
     * The int passed in becomes the code returned by getFormat. It is independent of ordinal(), so
     * BOOL has ordinal 0 but code 1.
     */
    ValueFormat(int retValue) {
        this.format = retValue;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getFormat() {
        return this.format;
    }
}
