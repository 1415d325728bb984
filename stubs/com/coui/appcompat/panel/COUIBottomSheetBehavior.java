// Stand-in for the vendor COUI widget library's bottom sheet behaviour
// (com.coui.appcompat.panel.COUIBottomSheetBehavior).
package com.coui.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public COUIBottomSheetBehavior() {
        super();
    }

    /** Moves the panel to the given state (STATE_EXPANDED, STATE_COLLAPSED, ...). */
    public void setPanelState(int state) {
        setState(state);
    }
}
