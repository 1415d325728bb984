/*
 * Implements the child side of Android nested scrolling for one View, forwarding scroll and fling
 * events to the ancestor that accepted the scroll. startNestedScrollWithType walks up the parent
 * chain and stores the accepting ancestor in one of two slots, type 0 for touch and type 1 for
 * non-touch. The dispatch methods forward only while the enabled flag is true and that slot is
 * set. Pre-scroll and scroll dispatch read the view's window position before and after the parent
 * call, so callers learn how far the view moved. stopNestedScrollOfType notifies the parent and
 * clears the slot.
 */
package app.core;

import androidx.core.view.ViewParentCompat;

import androidx.core.view.ViewCompat;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingHelper {

    public final View view;

    /**
     * Gates every dispatch and the start walk; it is false until setNestedScrollingEnabled turns
     * it on.
     */
    public boolean nestedScrollingEnabled;

    /**
     * Allocated on first use and reused whenever a caller passes no consumed array, so its
     * contents are overwritten by each such dispatch.
     */
    public int[] tempNestedScrollConsumed;

    /**
     * Ancestor that accepted the current type 0 scroll, or null when none is active.
     */
    public ViewParent nestedScrollingParentTouch;

    /**
     * Ancestor that accepted the current type 1 scroll, or null when none is active.
     */
    public ViewParent nestedScrollingParentNonTouch;

    public NestedScrollingHelper(View view) {
        this.view = view;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        ViewParent parent;
        // Flings always go to the type 0 parent, whatever type started the scroll.
        if (!isNestedScrollingEnabled() || (parent = getNestedScrollingParent(0)) == null) {
            return false;
        }
        return ViewParentCompat.onNestedFling(parent, this.view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        ViewParent parent;
        if (!isNestedScrollingEnabled() || (parent = getNestedScrollingParent(0)) == null) {
            return false;
        }
        return ViewParentCompat.onNestedPreFling(parent, this.view, velocityX, velocityY);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScrollWithType(dx, dy, consumed, offsetInWindow, 0);
    }

    /**
     * Returns true only when the parent reports consuming some of dx or dy.
     */
    public boolean dispatchNestedPreScrollWithType(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        int startX;
        int startY;
        if (isNestedScrollingEnabled()) {
            ViewParent parent = getNestedScrollingParent(type);
            if (parent == null) {
                return false;
            }
            // A zero delta skips the parent entirely; only offsetInWindow is reset to zero.
            if (dx != 0 || dy != 0) {
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                } else {
                    startY = 0;
                    startX = 0;
                }
                if (consumed == null) {
                    consumed = getTempNestedScrollConsumed();
                }
                // Reset before the call so the array holds only what the parent reports; a
                // caller's own array is cleared as well.
                consumed[0] = 0;
                consumed[1] = 0;
                ViewParentCompat.onNestedPreScroll(parent, this.view, dx, dy, consumed, type);
                // Example: the view sits at y=100 before the call and the parent moves it to y=80,
                // so offsetInWindow[1] becomes -20.
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - startX;
                    offsetInWindow[1] = offsetInWindow[1] - startY;
                }
                return (consumed[0] == 0 && consumed[1] == 0) ? false : true;
            } else if (offsetInWindow == null) {
                return false;
            } else {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
                return false;
            }
        }
        return false;
    }

    public final ViewParent getNestedScrollingParent(int type) {
        // Type 0 maps to the touch slot and type 1 to the non-touch slot; any other value yields
        // null, so dispatch for it returns false and start for it walks the parents again.
        return type != 0 ? type != 1 ? null : this.nestedScrollingParentNonTouch : this.nestedScrollingParentTouch;
    }

    public final int[] getTempNestedScrollConsumed() {
        if (this.tempNestedScrollConsumed == null) {
            this.tempNestedScrollConsumed = new int[2];
        }
        return this.tempNestedScrollConsumed;
    }

    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParentOfType(0);
    }

    public boolean hasNestedScrollingParentOfType(int type) {
        return getNestedScrollingParent(type) != null;
    }

    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollingEnabled;
    }

    /**
     * Whenever the flag was already on, ViewCompat.stopNestedScroll is called on the view before
     * the new value is stored, even if that value is true again.
     */
    public void setNestedScrollingEnabled(boolean enabled) {
        if (this.nestedScrollingEnabled) {
            ViewCompat.stopNestedScroll(this.view);
        }
        this.nestedScrollingEnabled = enabled;
    }

    public final void setNestedScrollingParent(int type, ViewParent viewParent) {
        if (type != 0) {
            if (type != 1) {
                // Types other than 0 and 1 are ignored, so nothing is stored for them.
                return;
            }
            this.nestedScrollingParentNonTouch = viewParent;
            return;
        }
        this.nestedScrollingParentTouch = viewParent;
    }

    /**
     * Returns nothing; what the parent consumed reaches the caller only through the consumed
     * array.
     */
    public void dispatchNestedScrollConsumed(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0, null);
    }

    public boolean dispatchNestedScrollWithType(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, null);
    }

    public boolean startNestedScroll(int axes) {
        return startNestedScrollWithType(axes, 0);
    }

    public boolean startNestedScrollWithType(int axes, int type) {
        // A parent already active for this type means true at once, without walking or notifying
        // again.
        if (hasNestedScrollingParentOfType(type)) {
            return true;
        }
        if (isNestedScrollingEnabled()) {
            ViewParent parent = this.view.getParent();
            View child = this.view;
            // Walk up the hierarchy until a parent accepts the nested scroll
            while (parent != null) {
                if (ViewParentCompat.onStartNestedScroll(parent, child, this.view, axes, type)) {
                    setNestedScrollingParent(type, parent);
                    ViewParentCompat.onNestedScrollAccepted(parent, child, this.view, axes, type);
                    return true;
                }
                // child stays the direct child of the current parent along the walk; a parent that
                // is not a View leaves it unchanged.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
            return false;
        }
        return false;
    }

    public void stopNestedScroll() {
        stopNestedScrollOfType(0);
    }

    public void stopNestedScrollOfType(int type) {
        // With no active parent this does nothing, so repeated stops send no extra callbacks.
        ViewParent parent = getNestedScrollingParent(type);
        if (parent != null) {
            ViewParentCompat.onStopNestedScroll(parent, this.view, type);
            setNestedScrollingParent(type, null);
        }
    }

    public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        int startX;
        if (isNestedScrollingEnabled()) {
            ViewParent parent = getNestedScrollingParent(type);
            if (parent == null) {
                return false;
            }
            // Returns true whenever a parent exists and any delta is nonzero, whether or not the
            // parent used the scroll.
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startY = 0;
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                } else {
                    startX = 0;
                }
                // Unlike pre-scroll, a caller's own consumed array is not cleared here, so
                // whatever it already holds is passed to the parent unchanged.
                if (consumed == null) {
                    consumed = getTempNestedScrollConsumed();
                    consumed[0] = 0;
                    consumed[1] = 0;
                }
                ViewParentCompat.onNestedScroll(parent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - startX;
                    offsetInWindow[1] = offsetInWindow[1] - startY;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
                return false;
            } else {
                return false;
            }
        }
        return false;
    }
}
