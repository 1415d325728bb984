/*
 * Gathers more R.dimen ids, mostly for the card list (corners, elevation, spacing and padding),
 * plus scroll distances and margins. Each field is final and fixed to one resource.
 */
package app.core;

/**
 * Dimen resource ids, each joined to its resource in R.
 */
public abstract class DimenRes2 {
    /**
     * Its resource is back_link_horizontal_margin, which is not the same resource as
     * DimenIds.backlink_horizontal_margin, so the two ids differ.
     */
    public static final int backLinkHorizontalMargin = R.dimen.back_link_horizontal_margin;
    /**
     * cardCornerRadius and cardRadius refer to two separate resources, so their sizes need not
     * match.
     */
    public static final int cardCornerRadius = R.dimen.card_corner_radius;
    public static final int cardElevation = R.dimen.card_elevation;
    public static final int cardListBottomPadding = R.dimen.card_list_bottom_padding;
    public static final int cardRadius = R.dimen.card_radius;
    public static final int cardSpacing = R.dimen.card_spacing;
    public static final int cards_unselected_list_bottom_margin = R.dimen.cards_unselected_list_bottom_margin;
    public static final int collapseDistance = R.dimen.collapse_distance;
    public static final int defaultHorizontalMargin = R.dimen.default_horizontal_margin;
    public static final int earLayoutMargin = R.dimen.ear_layout_margin;
    public static final int fadeDistance = R.dimen.fade_distance;
    public static final int introTextMargin = R.dimen.intro_text_margin;
    public static final int jumpContainerMarginBottom = R.dimen.jump_container_margin_bottom;
    public static final int marginStart = R.dimen.margin_start;
    /**
     * This is the same resource, and so the same id, as DimenIds.navigation_bottom_margin.
     */
    public static final int navigationBottomMargin = R.dimen.navigation_bottom_margin;
    public static final int noise_stroke_margin_top = R.dimen.noise_stroke_margin_top;
    public static final int panelHeightThreshold = R.dimen.panel_height_threshold;
    public static final int stickyOffset = R.dimen.sticky_offset;
}
