package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class BackgroundRes {
    public static final int actionButtonBackground = R.drawable.action_button_background;
    public static final int primaryButtonBackground = R.drawable.primary_button_background;
}
