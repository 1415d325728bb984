// Stand-in for the vendor COUI widget library's toolbar (com.coui.appcompat.toolbar.COUIToolbar):
// an androidx Toolbar that can centre its title.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title text in the bar, or puts it back at the start. */
    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
        TextView title = getTitleView();
        if (title != null) {
            LayoutParams params = (LayoutParams) title.getLayoutParams();
            params.gravity = center ? Gravity.CENTER_HORIZONTAL : Gravity.START | Gravity.CENTER_VERTICAL;
            title.setLayoutParams(params);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleCenterStyle) {
            setIsTitleCenterStyle(true);
        }
    }

    /** The text view that shows the title, or null while no title is set. */
    public TextView getTitleView() {
        CharSequence title = getTitle();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && title != null && title.equals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
