/*
 * Inspects the children that a LinearLayoutManager currently has laid out. childrenContiguous
 * reads each child's edges along the orientation axis, widened by its margins, sorts them by start
 * and checks that each end meets the next start. hasAnimatingChild searches each child's view tree
 * for a running LayoutTransition change. isScrollBlocked combines the two and is true only when
 * some child is animating and the children are either not contiguous or number at most one.
 */
package app.core;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

public final class FullyVisibleChecker {
    /**
     * Zero margins used for children whose layout params are not MarginLayoutParams, so their
     * bounds are the raw view edges.
     */
    public static final ViewGroup.MarginLayoutParams emptyMargins;

    static {
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-1, -1);
        emptyMargins = marginLayoutParams;
        marginLayoutParams.setMargins(0, 0, 0, 0);
    }

    public LinearLayoutManager layoutManager;

    public FullyVisibleChecker(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Recurses depth first through the view tree and returns true at the first ViewGroup whose
     * LayoutTransition reports a layout change in progress. Plain views and trees without such a
     * transition give false.
     */
    public static boolean isLayoutChanging(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            LayoutTransition layoutTransition = parent.getLayoutTransition();
            if (layoutTransition != null && layoutTransition.isChangingLayout()) {
                return true;
            }
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                if (isLayoutChanging(parent.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // True when the children sit edge to edge along the layout axis and the first one starts at or before the parent start.
    public final boolean childrenContiguous() {
        int parentEnd;
        View view;
        ViewGroup.LayoutParams layoutParams;
        ViewGroup.MarginLayoutParams margins;
        int count = layoutManager.getChildCount();
        // With no children there is nothing to break the run, so the result is true.
        if (count == 0) {
            return true;
        }
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so horizontal lists use left and right
        // edges and vertical lists use top and bottom.
        int isHorizontal = layoutManager.getOrientation() == 0 ? 1 : 0;
        int[][] bounds = new int[count][2];
        for (int i = 0; i < count; i++) {
            view = layoutManager.getChildAt(i);
            if (view == null) {
                throw new IllegalStateException("null view contained in the view hierarchy");
            }
            layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margins = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                margins = emptyMargins;
            }
            // Margins widen each span. A child with top 10 and topMargin 10 starts at 0, so it
            // meets a previous child whose bottom plus bottomMargin ends at 0.
            bounds[i][0] = isHorizontal != 0 ? view.getLeft() - margins.leftMargin : view.getTop() - margins.topMargin;
            bounds[i][1] = isHorizontal != 0 ? view.getRight() + margins.rightMargin : view.getBottom() + margins.bottomMargin;
        }

        // Sorting by start edge lets the loop below compare neighbours in position order, whatever
        // their child index.
        Arrays.sort(bounds, new Comparator<int[]>() {
            private int compareBounds(int[] a, int[] b) {
                return a[0] - b[0];
            }

            @Override
            public int compare(int[] first, int[] second) {
                return compareBounds(first, second);
            }
        });
        // Any gap or overlap between one span's end and the next span's start gives false.
        // Example: [0,100] followed by [110,200] fails because 100 != 110.
        for (int i = 1; i < count; i++) {
            if (bounds[i - 1][1] != bounds[i][0]) {
                return false;
            }
        }
        int parentStart = bounds[0][0];
        parentEnd = bounds[0][1];
        // The last test uses the first child's own span. For [0,100],[100,200] it checks 0 <= 0
        // and 200 >= 100, so the result is true; a first span starting at 5 gives false.
        return parentStart <= 0 && bounds[count - 1][1] >= parentEnd - parentStart;
    }

    public final boolean hasAnimatingChild() {
        View view;
        int count = layoutManager.getChildCount();
        for (int i = 0; i < count; i++) {
            view = layoutManager.getChildAt(i);
            if (isLayoutChanging(view)) {
                return true;
            }
        }
        return false;
    }

    public boolean isScrollBlocked() {
        // Example: two contiguous children give false even while animating; a single animating
        // child gives true.
        return (!childrenContiguous() || layoutManager.getChildCount() <= 1) && hasAnimatingChild();
    }
}
