package com.oplus.mydevices.remotecards.view;

import app.core.PreferenceLayouts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public final class COUIPagerFooterPreference extends Preference {
    public COUIPagerFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so inflating the preference from XML always passes
        // PreferenceLayouts.pagerFooterLayout to setLayoutResource.
        setLayoutResource(PreferenceLayouts.pagerFooterLayout);
    }
}
