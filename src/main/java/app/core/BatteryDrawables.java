/*
 * Battery icons and progress drawables are kept together here; each constant is read directly by
 * callers, with no state and no setup call.
 */
package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class BatteryDrawables {
    public static final int BATTERY_LOW = R.drawable.battery_low;
    public static final int BATTERY_NORMAL = R.drawable.battery_normal;
    public static final int batteryProgress = R.drawable.battery_progress;
    public static final int connectStateBackground = R.drawable.connect_state_background;
    public static final int item_unselected_background = R.drawable.item_unselected_background;
    public static final int lowBatteryProgress = R.drawable.low_battery_progress;
    public static final int round_progress_bg_end = R.drawable.round_progress_bg_end;
    public static final int round_progress_bg_end_charging = R.drawable.round_progress_bg_end_charging;
    public static final int round_progress_bg_end_low_power = R.drawable.round_progress_bg_end_low_power;
}
