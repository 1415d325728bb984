// Stand-in for the PantaConnect SDK's Role protobuf enum: whether an agent seeks or provides (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum Role implements Internal.EnumLite {
    Seeker(0),
    Provider(1),
    UNRECOGNIZED(-1);

    private final int value;

    Role(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static Role forNumber(int value) {
        for (Role entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
