/*
 * Static ints holding the R.layout ids of five error-state card views (large navigation, large
 * toggle, mini desk, mini toggle, small and medium), read through this class instead of R.
 */
package app.core;

/**
 * Layout resource ids, each joined to its resource in R.
 */
public abstract class CardLayouts {
    public static final int error_state_view_card_large_navigation = R.layout.error_state_view_card_large_navigation;
    public static final int error_state_view_card_largetoggle = R.layout.error_state_view_card_largetoggle;
    public static final int error_state_view_card_minidesk = R.layout.error_state_view_card_minidesk;
    public static final int error_state_view_card_minitoggle = R.layout.error_state_view_card_minitoggle;
    public static final int error_state_view_card_small_medium = R.layout.error_state_view_card_small_medium;
}
