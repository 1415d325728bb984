/*
 * Contract for a view that exposes its background, its shadow state and its shadow padding.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ShadowHost {
    Drawable getBackground();

    View getView();

    boolean hasShadow();

    boolean isShadowVisible();

    void setBackground(Drawable drawable);

    void setShadowPadding(int left, int top, int right, int bottom);
}
