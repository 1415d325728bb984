// Stand-in for the PantaConnect SDK's DiscoverableDeviceLevel protobuf enum: which devices may find an advertisement (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum DiscoverableDeviceLevel implements Internal.EnumLite {
    ALL(0),
    SAME_ACCOUNT(1),
    UNRECOGNIZED(-1);

    private final int value;

    DiscoverableDeviceLevel(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static DiscoverableDeviceLevel forNumber(int value) {
        for (DiscoverableDeviceLevel entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
