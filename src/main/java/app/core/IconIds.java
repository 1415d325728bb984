package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class IconIds {
    public static final int back_arrow = R.drawable.back_arrow;
}
