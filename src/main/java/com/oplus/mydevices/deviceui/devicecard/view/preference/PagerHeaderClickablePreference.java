/*
 * A COUIPagerHeaderPreference whose summary text can be tapped. After the parent binds the row,
 * the summary TextView gets LinkMovementMethod so that clickable spans in it respond to touches.
 */
package com.oplus.mydevices.deviceui.devicecard.view.preference;

import androidx.preference.PreferenceViewHolder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.coui.appcompat.preference.COUIPagerHeaderPreference;

public final class PagerHeaderClickablePreference extends COUIPagerHeaderPreference {
    public PagerHeaderClickablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = null;
        // A null holder, or a summary view that is missing or is not a TextView, leaves the row
        // exactly as the parent bound it.
        if (holder != null) {
            view = holder.findViewById(android.R.id.summary);
        }
        TextView summary;
        if  (view instanceof TextView) {
            summary = (TextView) view;
        } else {
            summary = null;
        }
        if (summary != null) {
            summary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
