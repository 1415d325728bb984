// Stand-in for the PantaConnect SDK's DiscoveryStrategy: the transport a discovery or advertisement uses.
package com.oplus.pantaconnect.sdk.discovery;

public enum DiscoveryStrategy {
    BLE,
    NSD,
    BASED_CONNECT,
    RTC,
    AUTO,
    LAN,
    NFC,
    USB
}
