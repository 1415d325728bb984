/*
 * A check-box preference that, on each bind, syncs the row's COUICheckBox to isChecked(), adds
 * haptic feedback on touch and applies accessibility settings to the row view. The constructors
 * chain, so two-argument XML inflation ends in the four-argument one with defStyleAttr 0 and
 * StringIds3.checkBoxPreferenceStyle as defStyleRes.
 */
package com.oplus.mydevices.remotecards.view;

import androidx.preference.PreferenceViewHolder;

import kotlin.jvm.internal.Intrinsics;
import app.core.StringIds3;
import app.core.AccessibilityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.preference.COUICheckBoxWithDividerPreference;

public final class COUICheckBoxPreference extends COUICheckBoxWithDividerPreference {
    public Context context;
    public COUICheckBox checkBox;

    public COUICheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, StringIds3.checkBoxPreferenceStyle);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder != null ? holder.findViewById(android.R.id.checkbox) : null;
        // checkBox holds the view only when android.R.id.checkbox is a COUICheckBox. Otherwise it
        // becomes null and the state update below is skipped.
        this.checkBox = view instanceof COUICheckBox ? (COUICheckBox) view : null;
        // The checkbox state follows isChecked(): 2 when checked, 0 otherwise.
        if (isChecked()) {
            if (this.checkBox != null) {
                this.checkBox.setState(2);
            }
        } else if (this.checkBox != null) {
            this.checkBox.setState(0);
        }
        if (holder != null && holder.itemView != null) {
            // A new listener is set on every bind, replacing any earlier one on a recycled row.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    return performTouchHaptic(v, event);
                }
            });
        }
        // A null holder skips the steps above but throws here, so the accessibility call never
        // receives a null holder.
        Intrinsics.checkNotNull(holder);
        AccessibilityUtil.INSTANCE.applyAccessibility(holder.itemView);
    }

    // Haptic feedback on touch down; never consumes the event
    private static final boolean performTouchHaptic(View v, MotionEvent event) {
        // Action 0 is ACTION_DOWN, so feedback fires once per press, not on each move event.
        if (event.getAction() == 0) {
            v.performHapticFeedback(302);
        }
        return false;
    }
}
