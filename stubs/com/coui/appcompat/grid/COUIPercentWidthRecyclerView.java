// Stand-in for the vendor COUI widget library's grid list
// (com.coui.appcompat.grid.COUIPercentWidthRecyclerView).
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain RecyclerView here, without the library's percentage-based width.
 */
public class COUIPercentWidthRecyclerView extends RecyclerView {
    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
