// Stand-in for the PantaConnect SDK's StrategyType protobuf enum: the transport as sent to the service (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.Internal;

public enum StrategyType implements Internal.EnumLite {
    BLE(0),
    NSD(1),
    LAN(2),
    RTC(3),
    NFC(4),
    AUTO(5),
    BASED_CONNECT(6),
    USB_CONNECT(7),
    UNRECOGNIZED(-1);

    private final int value;

    StrategyType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public static StrategyType forNumber(int value) {
        for (StrategyType entry : values()) {
            if (entry != UNRECOGNIZED && entry.value == value) {
                return entry;
            }
        }
        return null;
    }
}
