package app.core;

/**
 * Attr and style resource ids, each joined to its resource in R.
 */
public abstract class AttrIds {
    public static final int accentColor = R.attr.accent_color;
    public static final int buttonColor = R.attr.button_color;
    public static final int colorTheme = R.attr.color_theme;
    public static final int horizontalCardPreferenceStyle = R.attr.horizontal_card_preference_style;
    public static final int iconBgColor = R.attr.icon_bg_color;
    public static final int preferenceStyle = R.attr.preferenceStyle;
    public static final int themeResId = R.style.theme_res_id;
}
