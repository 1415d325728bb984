// Stand-in for the vendor COUI widget library's check box preference with a divider (com.coui.appcompat.preference.COUICheckBoxWithDividerPreference).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * A plain CheckBoxPreference here: no divider is drawn, unlike the library's preference.
 */
public class COUICheckBoxWithDividerPreference extends CheckBoxPreference {
    public COUICheckBoxWithDividerPreference(Context context) {
        super(context);
    }

    public COUICheckBoxWithDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBoxWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUICheckBoxWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
