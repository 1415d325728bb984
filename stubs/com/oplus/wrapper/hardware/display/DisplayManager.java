// Stand-in for the vendor OS "wrapper" SDK's display manager (com.oplus.wrapper.hardware.display.DisplayManager):
// reaches the system-only wireless display status of android.hardware.display.DisplayManager.
package com.oplus.wrapper.hardware.display;

public class DisplayManager {
    private final android.hardware.display.DisplayManager displayManager;

    public DisplayManager(android.hardware.display.DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    /** The wireless display status, or null when the system gives none. */
    public WifiDisplayStatus getWifiDisplayStatus() {
        android.hardware.display.WifiDisplayStatus status = displayManager.getWifiDisplayStatus();
        return status == null ? null : new WifiDisplayStatus(status);
    }
}
