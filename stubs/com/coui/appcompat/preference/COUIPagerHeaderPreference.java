// Stand-in for the vendor COUI widget library's header preference of a pager page (com.coui.appcompat.preference.COUIPagerHeaderPreference).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPagerHeaderPreference extends Preference {
    public COUIPagerHeaderPreference(Context context) {
        super(context);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
