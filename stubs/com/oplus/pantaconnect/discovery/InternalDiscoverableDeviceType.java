// Stand-in for the PantaConnect SDK's InternalDiscoverableDeviceType protobuf enum: which devices may find a device (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalDiscoverableDeviceType implements Internal.EnumLite {
    SAME_ACCOUNT_DEVICE(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalDiscoverableDeviceType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalDiscoverableDeviceType forNumber(int value) {
        for (InternalDiscoverableDeviceType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
