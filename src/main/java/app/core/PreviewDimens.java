package app.core;

/**
 * Dimen resource ids, each joined to its resource in R.
 */
public abstract class PreviewDimens {
    public static final int setMinSize = R.dimen.set_min_size;
    public static final int smallOrAddWidth = R.dimen.small_or_add_width;
}
