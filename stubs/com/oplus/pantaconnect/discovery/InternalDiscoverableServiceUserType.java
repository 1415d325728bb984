// Stand-in for the PantaConnect SDK's InternalDiscoverableServiceUserType protobuf enum: which users may find a service (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalDiscoverableServiceUserType implements Internal.EnumLite {
    PRIVATE(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalDiscoverableServiceUserType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalDiscoverableServiceUserType forNumber(int value) {
        for (InternalDiscoverableServiceUserType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
