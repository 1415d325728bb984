/*
 * Exposes dimension resource ids as static int fields. The numbered fields hold fixed literals,
 * and the named fields read from R.dimen.
 */
package app.core;

/**
 * Resource ids of dimens
 */
public abstract class DimenRes {

    /**
     * These fields are static but not final, so a reassignment anywhere changes the id that every
     * later reader gets.
     */
    public static int dimen01 = 2131165917;

    public static int dimen02 = 2131165918;

    public static int dimen03 = 2131165919;

    public static int dimen04 = 2131165921;

    public static int dimen05 = 2131165923;

    public static int dimen06 = 2131165927;

    public static int dimen07 = 2131165932;

    public static int dimen08 = 2131165933;

    public static int dimen09 = 2131165934;

    public static int dimen10 = 2131165935;

    public static int dimen11 = 2131165941;

    public static int dimen12 = 2131165942;

    public static int dimen13 = 2131165947;

    public static int dimen14 = 2131165952;
    public static int dimen15 = 2131165953;
    public static int dimen16 = 2131165954;
    public static int dimen17 = 2131165955;
    public static int dimen18 = 2131165958;
    public static int dimen19 = 2131165959;
    public static int dimen20 = 2131165960;
    public static int dimen21 = 2131165961;
    /**
     * Unlike the numbered fields above, these take their values from R.dimen when the class
     * initialises, so they follow the generated ids of the build.
     */
    public static int capsuleDefaultHeight = R.dimen.capsule_default_height;
    public static int capsuleDrawablePadding = R.dimen.capsule_drawable_padding;
    public static int capsuleMarginTop = R.dimen.capsule_margin_top;
    public static int connectButtonHeight = R.dimen.connect_button_height;
    public static int item_top_margin = R.dimen.item_top_margin;
    public static int jumpContainerMarginBottom = R.dimen.jump_container_margin_bottom;
    public static int pressScale = R.dimen.press_scale;
    public static int previewBottomPadding = R.dimen.preview_bottom_padding;
}
