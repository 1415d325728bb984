// Stand-in for the PantaConnect SDK's InternalAdvertiseMode protobuf enum: the power mode of an advertisement (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalAdvertiseMode implements Internal.EnumLite {
    LOW_POWER(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalAdvertiseMode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalAdvertiseMode forNumber(int value) {
        for (InternalAdvertiseMode entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
