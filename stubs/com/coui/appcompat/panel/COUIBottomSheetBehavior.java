// Stand-in for the vendor COUI widget library's bottom sheet behaviour
// (com.coui.appcompat.panel.COUIBottomSheetBehavior): holds the state of the panel of a
// COUIBottomSheetDialog. The state values are those of material's BottomSheetBehavior.
package com.coui.appcompat.panel;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class COUIBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private int state = STATE_COLLAPSED;

    public COUIBottomSheetBehavior() {
        super();
    }

    /** Moves the panel to the given state (STATE_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN). */
    public void setPanelState(int state) {
        this.state = state;
    }
}
