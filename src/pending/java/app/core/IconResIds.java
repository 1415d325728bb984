package app.core;

public abstract class IconResIds {
    /**
     * Mutable static drawable ids; a write here affects all later readers.
     */
    public static int cardIconRes = R.drawable.status_item_small_red_dot;
    public static int listIconRes = R.drawable.status_item_bule_small_red_dot;
    public static int badgeIconRes = R.drawable.module_banner_card_style_bg;
    public static int statusIconRes = R.drawable.module_context_undo_button_background;
}
