// Stand-in for the PantaConnect SDK's ErrorCode protobuf enum: the reason a service call failed (wire format written with protobuf-java).
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.Internal;

public enum ErrorCode implements Internal.EnumLite {
    NO_ERROR(0),
    SERVICE_UNAVAILABLE(1),
    UNRECOGNIZED(-1);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static ErrorCode forNumber(int value) {
        for (ErrorCode entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
