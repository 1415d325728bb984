// Stand-in for the vendor COUI widget library's app bar
// (com.google.android.material.appbar.COUICollapsableAppBarLayout): an AppBarLayout; turning
// auto expansion on opens it fully; a subtitle update lays it out again.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUICollapsableAppBarLayout extends AppBarLayout {
    public COUICollapsableAppBarLayout(Context context) {
        super(context);
    }

    public COUICollapsableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICollapsableAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableAutoExpand(boolean enable) {
        if (enable) {
            setExpanded(true);
        }
    }

    public void updateSubtitle() {
        requestLayout();
    }
}
