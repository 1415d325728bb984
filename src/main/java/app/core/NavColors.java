package app.core;

/**
 * Color resource ids, each joined to its resource in R.
 */
public abstract class NavColors {
    public static final int BACKGROUND = R.color.navigation_bar_background;
}
