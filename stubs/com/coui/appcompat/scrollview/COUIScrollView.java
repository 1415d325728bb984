// Stand-in for the vendor COUI widget library's scroll view (com.coui.appcompat.scrollview.COUIScrollView).
package com.coui.appcompat.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class COUIScrollView extends ScrollView {
    public COUIScrollView(Context context) {
        super(context);
    }

    public COUIScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
