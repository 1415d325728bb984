package app.core;

/**
 * Style resource ids, each joined to its resource in R.
 */
public abstract class StyleRes {
    public static final int COUI_ThemeOverlay_Alert = R.style.coui_theme_overlay_alert;
    public static final int PopupAnimStyle = R.style.popup_anim_style;
}
