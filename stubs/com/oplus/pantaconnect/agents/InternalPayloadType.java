// Stand-in for the PantaConnect SDK's InternalPayloadType protobuf enum: the kind of a payload (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum InternalPayloadType implements Internal.EnumLite {
    BYTES(0),
    FILE(1),
    STREAM(2),
    UNRECOGNIZED(-1);

    private final int value;

    InternalPayloadType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalPayloadType forNumber(int value) {
        for (InternalPayloadType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
