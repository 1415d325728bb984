// Stand-in for the PantaConnect SDK's InternalAdvertiseType protobuf enum: what an advertisement carries (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalAdvertiseType implements Internal.EnumLite {
    DISCOVERY_MODEL_ID(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalAdvertiseType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalAdvertiseType forNumber(int value) {
        for (InternalAdvertiseType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
