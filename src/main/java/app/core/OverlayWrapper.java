/*
 * Forwards drawable and view add and remove calls to the ViewGroupOverlay of the host given to the
 * constructor. The overlay is fetched once there, so every call targets that host.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

public class OverlayWrapper implements LayoutSuppressor {

    public final ViewGroupOverlay overlay;

    public OverlayWrapper(ViewGroup hostView) {
        this.overlay = hostView.getOverlay();
    }

    @Override public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override public void add(View view) {
        overlay.add(view);
    }

    @Override public void remove(View view) {
        overlay.remove(view);
    }
}
