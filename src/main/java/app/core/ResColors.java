package app.core;

/**
 * Color resource ids, each joined to its resource in R.
 */
public abstract class ResColors {
    public static final int AMBIENT_SHADOW_COLOR = R.color.ambient_shadow_color;
    public static final int SPOT_SHADOW_COLOR = R.color.spot_shadow_color;
}
