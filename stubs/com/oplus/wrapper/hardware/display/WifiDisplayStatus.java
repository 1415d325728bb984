// Stand-in for the vendor OS "wrapper" SDK's wireless display status
// (com.oplus.wrapper.hardware.display.WifiDisplayStatus).
package com.oplus.wrapper.hardware.display;

public class WifiDisplayStatus {
    private final android.hardware.display.WifiDisplayStatus status;

    WifiDisplayStatus(android.hardware.display.WifiDisplayStatus status) {
        this.status = status;
    }

    /** 0 not connected, 1 connecting, 2 connected. */
    public int getActiveDisplayState() {
        return status.getActiveDisplayState();
    }
}
