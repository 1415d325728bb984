/*
 * Holds five string resource ids under generic role names as public, non-final statics, so any
 * caller can reassign them.
 */
package app.core;

public abstract class StringResIds {
    public static int titleResId = R.string.anecdote_type_quick_launch_desc_simple;
    public static int subtitleResId = R.string.mix_charge_connect_headphone;
    public static int summaryResId = R.string.permission_app_setting_desc;
    public static int actionResId = R.string.detect_direction;
    public static int hintResId = R.string.game_mode_two_finger_tip_end_before;
}
