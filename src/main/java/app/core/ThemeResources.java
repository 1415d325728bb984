package app.core;

/**
 * Style resource ids, each joined to its resource in R.
 */
public abstract class ThemeResources {
    public static final int dialogTheme = R.style.dialog_theme;
}
