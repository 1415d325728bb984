/*
 * A second set of color resource id constants, each field bound to one R.color entry. None of its
 * fields shares an R entry with ColorIds.
 */
package app.core;

/**
 * Color resource ids, each joined to its resource in R.
 */
public abstract class ColorRes {
    public static final int batteryColor = R.color.battery_color;
    public static final int colorDisable = R.color.color_disable;
    public static final int colorPrimary = R.color.color_primary;
    public static final int lightConnect = R.color.light_connect;
    public static final int lightDisconnect = R.color.light_disconnect;
    public static final int lightDiscover = R.color.light_discover;
    /**
     * Points at R.color.low_battery_tint, a different entry from the one behind
     * ColorIds.battery_low_tint.
     */
    public static final int lowBatteryTint = R.color.low_battery_tint;
    public static final int navigationBar = R.color.navigation_bar;
    public static final int shadowColor = R.color.shadow_color;
    public static final int textNormal = R.color.text_normal;
    public static final int textSelected = R.color.text_selected;
}
