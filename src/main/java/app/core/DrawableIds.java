/*
 * Groups drawable identifiers as public static int fields. The first fifteen are fixed integer
 * literals. The remaining fourteen take their values from the generated R.drawable class, so they
 * follow whatever ids the resource build assigns.
 */
package app.core;

public abstract class DrawableIds {
    /**
     * These literal values do not follow regeneration of R the way the fields below do, so nothing
     * at build time ties them to an existing drawable.
     */
    public static int iconFirst = 2131231786;
    public static int iconSecond = 2131231795;
    public static int iconThird = 2131231796;
    public static int iconFourth = 2131231797;
    public static int iconFifth = 2131231798;
    public static int iconSixth = 2131231813;
    public static int iconSeventh = 2131231814;
    public static int iconEighth = 2131231833;
    public static int iconNinth = 2131231888;
    public static int iconTenth = 2131231928;
    public static int iconEleventh = 2131231979;
    public static int iconTwelfth = 2131232424;
    public static int iconThirteenth = 2131232425;
    public static int iconFourteenth = 2131232426;
    public static int iconFifteenth = 2131232427;
    /**
     * Each field from here on references R.drawable by name, so a removed or renamed drawable
     * breaks the build instead of leaving a wrong id.
     */
    public static int airpods_left = R.drawable.airpods_left;
    public static int airpods_middle = R.drawable.airpods_middle;
    public static int airpods_pro_left = R.drawable.airpods_pro_left;
    public static int airpods_pro_middle = R.drawable.airpods_pro_middle;
    public static int airpods_pro_right = R.drawable.airpods_pro_right;
    public static int airpods_pro_single = R.drawable.airpods_pro_single;
    public static int airpods_right = R.drawable.airpods_right;
    public static int airpods_single = R.drawable.airpods_single;
    public static int audition_preview_icon = R.drawable.audition_preview_icon;
    public static int audition_static_icon = R.drawable.audition_static_icon;
    public static int battery_progress_low = R.drawable.battery_progress_low;
    public static int battery_progress_normal = R.drawable.battery_progress_normal;
    public static int item_selected_background = R.drawable.item_selected_background;
    public static int mode_icon_selected_bg = R.drawable.mode_icon_selected_bg;
}
