// Stand-in for the PantaConnect SDK's PairAction protobuf enum: whether a connection pairs the devices (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum PairAction implements Internal.EnumLite {
    NONE(0),
    PAIR(1),
    UNRECOGNIZED(-1);

    private final int value;

    PairAction(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static PairAction forNumber(int value) {
        for (PairAction entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
