package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class ImageIds {
    public static final int airpods_pro_model_image = R.drawable.airpods_pro_model_image;
    public static final int airpods_model_image = R.drawable.airpods_model_image;
    public static final int airpods_max_model_image = R.drawable.airpods_max_model_image;
    public static final int feature_selected_background = R.drawable.feature_selected_background;
}
