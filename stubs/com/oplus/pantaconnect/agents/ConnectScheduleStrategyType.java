// Stand-in for the PantaConnect SDK's ConnectScheduleStrategyType protobuf enum: how queued connection requests are served (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum ConnectScheduleStrategyType implements Internal.EnumLite {
    FIFO(0),
    UNRECOGNIZED(-1);

    private final int value;

    ConnectScheduleStrategyType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static ConnectScheduleStrategyType forNumber(int value) {
        for (ConnectScheduleStrategyType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
