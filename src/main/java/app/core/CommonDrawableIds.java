package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class CommonDrawableIds {
    public static final int mode_icon_default_bg = R.drawable.mode_icon_default_bg;
}
