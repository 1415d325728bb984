// Stand-in for the PantaConnect SDK's InternalReconnectType protobuf enum: how a lost device is reconnected (wire format written with protobuf-java).
package com.oplus.pantaconnect.discovery;

import com.google.protobuf.Internal;

public enum InternalReconnectType implements Internal.EnumLite {
    DIALOG_ALL(0),
    UNRECOGNIZED(-1);

    private final int value;

    InternalReconnectType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static InternalReconnectType forNumber(int value) {
        for (InternalReconnectType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
