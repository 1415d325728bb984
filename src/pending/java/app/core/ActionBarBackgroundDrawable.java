/*
 * Draws and outlines an action bar container's background by delegating to drawables held on the
 * container. When the container's h flag is set, only g is used. Otherwise e is drawn first and
 * then f, but f only when i is set. In that case the outline comes from e alone. Alpha and color
 * filter calls are accepted and ignored.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // This branch returns after g even when g is null, so e and f are never drawn while h is
        // set.
        if (actionBarContainer.h) {
            Drawable drawable = actionBarContainer.g;
            if (drawable != null) {
                drawable.draw(canvas);
                return;
            }
            return;
        }
        Drawable drawable2 = actionBarContainer.e;
        if (drawable2 != null) {
            drawable2.draw(canvas);
        }
        // f is drawn after e, so it paints over it. This line reads the container field again
        // rather than using the local, with the same result.
        Drawable drawable3 = this.container.f;
        if (drawable3 != null && this.container.i) {
            drawable3.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // Returns 0, the PixelFormat.UNKNOWN value.
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public void getOutline(Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.h) {
            if (actionBarContainer.g != null) {
                OutlineApplier.applyOutline(actionBarContainer.g, outline);
                return;
            }
            return;
        }
        // f plays no part in the outline. If the chosen drawable is null, the outline is left as
        // it was passed in.
        Drawable drawable = actionBarContainer.e;
        if (drawable != null) {
            OutlineApplier.applyOutline(drawable, outline);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Gathers the getOutline call in one place for both outline paths.
     */
    public abstract static class OutlineApplier {
        public static void applyOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
