// Stand-in for the PantaConnect SDK's InternalScanMode protobuf enum: the power mode of a scan (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalScanMode implements Internal.EnumLite {
    SCAN_MODE_LOW_POWER(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalScanMode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalScanMode forNumber(int value) {
        for (InternalScanMode entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
