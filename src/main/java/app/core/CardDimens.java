package app.core;

/**
 * Dimen resource ids, each joined to its resource in R.
 */
public abstract class CardDimens {
    public static final int smallOrAddRadius = R.dimen.small_or_add_radius;
}
