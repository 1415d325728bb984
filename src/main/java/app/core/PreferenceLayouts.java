package app.core;

/**
 * Layout resource ids, each joined to its resource in R.
 */
public abstract class PreferenceLayouts {
    public static final int pagerFooterLayout = R.layout.pager_footer_layout;
}
