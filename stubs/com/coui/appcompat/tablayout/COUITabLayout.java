// Stand-in for the vendor COUI widget library's tab bar (com.coui.appcompat.tablayout.COUITabLayout):
// a scrolling row of text tabs, one of them selected.
package com.coui.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUITabLayout extends HorizontalScrollView {

    /** Told when the user picks a tab. */
    public interface OnTabSelectedListener {
        void onTabSelected(COUITab tab);
    }

    private final LinearLayout strip;
    private final List<COUITab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();

    public COUITabLayout(Context context) {
        this(context, null);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public COUITab newTab() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        return new COUITab(view, tabs.size());
    }

    public void addTab(COUITab tab) {
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.view.setOnClickListener(v -> {
            selectTab(tab.position);
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabSelected(tab);
            }
        });
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
    }

    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        for (COUITab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
        smoothScrollTo(tabs.get(position).view.getLeft(), 0);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }
}
