package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class ImageIds {
    public static final int i = R.drawable.airpods_pro_model_image;
    public static final int l = R.drawable.airpods_model_image;
    public static final int n = R.drawable.airpods_max_model_image;
    public static final int w = R.drawable.feature_selected_background;
}
