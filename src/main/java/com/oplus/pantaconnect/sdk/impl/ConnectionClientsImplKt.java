/*
 * Creates the ConnectionClients implementation and translates between the SDK's public enums and
 * the internal agent enums. Payload types map in both directions, and discovery strategies map one
 * way to the internal strategy types.
 */
package com.oplus.pantaconnect.sdk.impl;

import com.oplus.pantaconnect.agents.InternalPayloadType;
import com.oplus.pantaconnect.agents.StrategyType;
import com.oplus.pantaconnect.sdk.connection.Payload;
import com.oplus.pantaconnect.sdk.discovery.DiscoveryStrategy;

import kotlin.NoWhenBranchMatchedException;

public final class ConnectionClientsImplKt {
    /**
     * The response key and the send key share one string value, so any lookup under either name
     * reaches the same entry.
     */
    private static final String KEY_RESPONSE_PARCEL_FILE_DESCRIPTOR = "parcel_file_descriptor";
    private static final String KEY_SEND_PARCEL_FILE_DESCRIPTOR = "parcel_file_descriptor";

    public static final ConnectionClients createConnectionClients() {
        return new ConnectionClientsImpl();
    }

    /**
     * Each public type maps to the internal constant of the same name; a constant with no branch
     * throws NoWhenBranchMatchedException, and a null type throws NullPointerException from the
     * switch.
     */
    public static final InternalPayloadType toInternalType(Payload.Type type) {
        switch (type) {
            case FILE:
                return InternalPayloadType.FILE;
            case STREAM:
                return InternalPayloadType.STREAM;
            case BYTES:
                return InternalPayloadType.BYTES;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Unlike toInternalType, any unlisted internal type falls back to BYTES instead of throwing.
     */
    public static final Payload.Type toPayloadType(InternalPayloadType internalPayloadType) {
        switch (internalPayloadType) {
            case FILE:
                return Payload.Type.FILE;
            case STREAM:
                return Payload.Type.STREAM;
            case BYTES:
                return Payload.Type.BYTES;
            default:
                return Payload.Type.BYTES;
        }
    }

    /**
     * Every strategy keeps its name except USB, which becomes USB_CONNECT; unlisted strategies
     * throw NoWhenBranchMatchedException.
     */
    public static final StrategyType toStrategyType(DiscoveryStrategy discoveryStrategy) {
        switch (discoveryStrategy) {
            case BLE:
                return StrategyType.BLE;
            case NSD:
                return StrategyType.NSD;
            case BASED_CONNECT:
                return StrategyType.BASED_CONNECT;
            case RTC:
                return StrategyType.RTC;
            case AUTO:
                return StrategyType.AUTO;
            case LAN:
                return StrategyType.LAN;
            case NFC:
                return StrategyType.NFC;
            case USB:
                return StrategyType.USB_CONNECT;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
