/*
 * Static shortcuts for a ViewGroup: wrap it in an OverlayWrapper returned as a LayoutSuppressor,
 * or toggle suppressLayout directly.
 */
package app.core;

import android.view.ViewGroup;

public abstract class ViewGroupUtils {
    public static LayoutSuppressor createLayoutSuppressor(ViewGroup viewGroup) {
        return new OverlayWrapper(viewGroup);
    }

    public static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        viewGroup.suppressLayout(suppress);
    }
}
