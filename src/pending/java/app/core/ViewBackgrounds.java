/*
 * Sets a ripple background with the given corner size on a view, and does nothing when the view is
 * null.
 */
package app.core;

import android.view.View;

public abstract class ViewBackgrounds {
    public static void setRippleBackground(View view, int cornerPx, boolean rippleEnabled) {
        if (view == null) {
            return;
        }
        view.setBackground(new RippleBackgroundDrawable(view.getContext(), cornerPx, rippleEnabled));
    }
}
