// Stand-in for the PantaConnect SDK's ResultCode protobuf enum: the outcome of a service call (wire format written with protobuf-java).
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.Internal;

public enum ResultCode implements Internal.EnumLite {
    SUCCESS(0),
    FAILURE(1),
    CANCELLED(2),
    UNRECOGNIZED(-1);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static ResultCode forNumber(int value) {
        for (ResultCode entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
