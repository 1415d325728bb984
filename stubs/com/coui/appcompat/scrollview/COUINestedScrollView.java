// Stand-in for the vendor COUI widget library's nested scroll view
// (com.coui.appcompat.scrollview.COUINestedScrollView).
package com.coui.appcompat.scrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class COUINestedScrollView extends NestedScrollView {
    public COUINestedScrollView(Context context) {
        super(context);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
