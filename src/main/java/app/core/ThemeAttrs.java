package app.core;

/**
 * Attr resource ids, each joined to its resource in R.
 */
public abstract class ThemeAttrs {
    public static final int iconBgColor = R.attr.icon_bg_color;
    public static final int linkColor = R.attr.link_color;
}
