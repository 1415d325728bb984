/*
 * Gathers R.dimen ids for content padding, margins and toolbar text sizes, one final field per
 * resource.
 */
package app.core;

/**
 * Dimen resource ids, each joined to its resource in R.
 */
public abstract class DimenIds {
    /**
     * The start padding has four variants (base, landscape, portrait and large), each its own
     * resource, and the caller picks one.
     */
    public static final int content_padding_start = R.dimen.content_padding_start;
    public static final int content_padding_start_landscape = R.dimen.content_padding_start_landscape;
    public static final int backlink_horizontal_margin = R.dimen.backlink_horizontal_margin;
    public static final int content_padding_start_large = R.dimen.content_padding_start_large;
    public static final int content_horizontal_margin = R.dimen.content_horizontal_margin;
    public static final int content_padding_start_portrait = R.dimen.content_padding_start_portrait;
    public static final int navBarExtraPadding = R.dimen.nav_bar_extra_padding;
    /**
     * This is the same resource as DimenRes2.navigationBottomMargin, so both fields hold one id.
     */
    public static final int navigation_bottom_margin = R.dimen.navigation_bottom_margin;
    public static final int toolbar_text_size_default = R.dimen.toolbar_text_size_default;
    public static final int toolbar_text_size_scaled = R.dimen.toolbar_text_size_scaled;
    public static final int video_landscape_offset = R.dimen.video_landscape_offset;
}
