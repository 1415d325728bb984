/*
 * Comparison operators exchanged as JSON. Gson reads and writes each constant as the decimal
 * string of its int code, e.g. "3" for SMALLER, and getOperator returns the same code as an int.
 * OTHER uses -1, not the next number.
 */
package com.oplus.mydevices.domain.entities.model;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

public enum LogicOperator {

    @SerializedName("1")
    EQUAL(1),
    @SerializedName("2")
    BIGGER(2),
    @SerializedName("3")
    SMALLER(3),
    @SerializedName("4")
    IN(4),
    @SerializedName("5")
    NOT_EQUAL(5),
    @SerializedName("-1")
    OTHER(-1),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int operator;

    LogicOperator(int operator) {
        this.operator = operator;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getOperator() {
        return this.operator;
    }


}
