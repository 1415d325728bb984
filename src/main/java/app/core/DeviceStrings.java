/*
 * Gathers R.string ids under one class so callers name them from here. Every field is final, so
 * each keeps the id R gives it.
 */
package app.core;

/**
 * String resource ids, each joined to its resource in R.
 */
public abstract class DeviceStrings {
    public static final int castingText = R.string.casting_text;
    public static final int connectedText = R.string.connected_text;
    public static final int deviceRenameSuccess = R.string.device_rename_success;
    public static final int disconnectedText = R.string.disconnected_text;
    public static final int foundNearbyText = R.string.found_nearby_text;
    public static final int notConnectedText = R.string.not_connected_text;
}
