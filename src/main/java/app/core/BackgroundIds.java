package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class BackgroundIds {
    public static final int feature_normal_background = R.drawable.feature_normal_background;
}
