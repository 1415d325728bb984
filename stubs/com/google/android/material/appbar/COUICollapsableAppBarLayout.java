// Stand-in for the vendor COUI widget library's app bar
// (com.google.android.material.appbar.COUICollapsableAppBarLayout): an AppBarLayout that can
// expand again by itself when the content scrolls back to the top.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUICollapsableAppBarLayout extends AppBarLayout {
    private boolean autoExpand;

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
        autoExpand = enable;
        if (enable) {
            setExpanded(true);
        }
    }

    public boolean isAutoExpandEnabled() {
        return autoExpand;
    }
}
