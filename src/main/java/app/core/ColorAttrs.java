package app.core;

/**
 * Attr resource ids, each joined to its resource in R.
 */
public abstract class ColorAttrs {
    public static final int activeColor = R.attr.active_color;
}
