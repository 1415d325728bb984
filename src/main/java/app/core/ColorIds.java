/*
 * Gives Java and Kotlin callers named constants for color resource ids. Each field copies one
 * R.color id, so a view colored in code can pass it to ColorUtils.getColor, which reads the color
 * for the context's current configuration.
 */
package app.core;

/**
 * Color resource ids, each joined to its resource in R.
 */
public abstract class ColorIds {
    /**
     * This has the same name as ColorAttrs.activeColor, but it holds a color resource id rather
     * than a theme attribute. ColorUtils.resolveAttrColor reads it as a color resource when the
     * theme does not resolve it as an attribute.
     */
    public static final int activeColor = R.color.active_color;
    public static final int audition_idle_color = R.color.audition_idle_color;
    public static final int audition_playing_color = R.color.audition_playing_color;
    public static final int audition_text_idle = R.color.audition_text_idle;
    public static final int audition_text_playing = R.color.audition_text_playing;
    public static final int switch_track_color = R.color.switch_track_color;
    public static final int battery_low_tint = R.color.battery_low_tint;
    public static final int battery_normal_tint = R.color.battery_normal_tint;
    public static final int buttonColorDefault = R.color.button_color_default;
    public static final int defaultAccentColor = R.color.default_accent_color;
    public static final int iconBgColorDefault = R.color.icon_bg_color_default;
    public static final int navBarBackground = R.color.nav_bar_background;
    public static final int nextDisabledText = R.color.next_disabled_text;
    public static final int pageBackground = R.color.page_background;
    public static final int panelBackground = R.color.panel_background;
    public static final int panelBackgroundTint = R.color.panel_background_tint;
    /**
     * Holds the same R.color.panel_background id as panelBackground, so either name reads the same
     * color.
     */
    public static final int panel_background = R.color.panel_background;
    public static final int themeColor = R.color.theme_color;
}
