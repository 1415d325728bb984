/*
 * Parameter formats, protected by @Keep, that Gson reads and writes as "1", "2" or "3" for INT,
 * STRING and BOOLEAN. getFormat returns the same number as an int.
 */
package com.oplus.mydevices.domain.entities.plugin;

import kotlin.enums.EnumEntries;
import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum ParamFormat {
    @SerializedName("1")
    INT(1),
    @SerializedName("2")
    STRING(2),
    @SerializedName("3")
    BOOLEAN(3),;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int format;

    ParamFormat(int format) {
        this.format = format;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getFormat() {
        return format;
    }
}
