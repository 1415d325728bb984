package app.core;

/**
 * Style resource ids, each joined to its resource in R.
 */
public abstract class StyleIds {
    public static final int alert_dialog_theme = R.style.alert_dialog_theme;
}
