// Stand-in for the PantaConnect SDK's ConnectType protobuf enum: the link a connection uses (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum ConnectType implements Internal.EnumLite {
    AUTO(0),
    BLE(1),
    P2P(2),
    WLAN(3),
    UNRECOGNIZED(-1);

    private final int value;

    ConnectType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static ConnectType forNumber(int value) {
        for (ConnectType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
