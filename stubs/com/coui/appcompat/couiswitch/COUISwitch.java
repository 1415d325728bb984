// Stand-in for the vendor COUI widget library's switch (com.coui.appcompat.couiswitch.COUISwitch).
package com.coui.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the checked state; the name is the one the callers use. The second flag asks for the
     * thumb animation, which this switch does not draw, so the state is set either way.
     */
    public void R(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
