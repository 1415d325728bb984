// Stand-in for the PantaConnect SDK's InternalDiscoveryStrategy protobuf enum: the transport of a discovery (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalDiscoveryStrategy implements Internal.EnumLite {
    BLE(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalDiscoveryStrategy(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalDiscoveryStrategy forNumber(int value) {
        for (InternalDiscoveryStrategy entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
