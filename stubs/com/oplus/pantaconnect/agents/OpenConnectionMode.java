// Stand-in for the PantaConnect SDK's OpenConnectionMode protobuf enum: what a connection request opens (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum OpenConnectionMode implements Internal.EnumLite {
    CONNECT_AGENT(0),
    UNRECOGNIZED(-1);

    private final int value;

    OpenConnectionMode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static OpenConnectionMode forNumber(int value) {
        for (OpenConnectionMode entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
