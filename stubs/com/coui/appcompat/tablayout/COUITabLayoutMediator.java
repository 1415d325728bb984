// Stand-in for the vendor COUI widget library's link between a tab bar and a pager
// (com.coui.appcompat.tablayout.COUITabLayoutMediator): one tab per page, kept in step both ways.
package com.coui.appcompat.tablayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.coui.appcompat.viewpager.COUIViewPager2;

public class COUITabLayoutMediator {

    /** Sets up the tab of the page at the given position (its text, mostly). */
    public interface TabConfigurationStrategy {
        void onConfigureTab(COUITab tab, int position);
    }

    private final COUITabLayout tabLayout;
    private final COUIViewPager2 viewPager;
    private final TabConfigurationStrategy strategy;
    private RecyclerView.Adapter<?> adapter;
    private boolean attached;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            populateTabs();
        }
    };

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            tabLayout.selectTab(position);
        }
    };

    private final COUITabLayout.OnTabSelectedListener tabListener = new COUITabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(COUITab tab) {
            viewPager.setCurrentItem(tab.getPosition(), true);
        }
    };

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager, TabConfigurationStrategy strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    /** Links the two; the pager must have its adapter already. */
    public void attach() {
        if (attached) {
            throw new IllegalStateException("COUITabLayoutMediator is already attached");
        }
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("COUITabLayoutMediator attached before the pager has an adapter");
        }
        attached = true;
        viewPager.registerOnPageChangeCallback(pageCallback);
        tabLayout.addOnTabSelectedListener(tabListener);
        adapter.registerAdapterDataObserver(dataObserver);
        populateTabs();
    }

    public void detach() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            adapter = null;
        }
        tabLayout.removeOnTabSelectedListener(tabListener);
        viewPager.unregisterOnPageChangeCallback(pageCallback);
        attached = false;
    }

    private void populateTabs() {
        tabLayout.removeAllTabs();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            COUITab tab = tabLayout.newTab();
            strategy.onConfigureTab(tab, i);
            tabLayout.addTab(tab);
        }
        if (count > 0) {
            tabLayout.selectTab(Math.min(viewPager.getCurrentItem(), count - 1));
        }
    }
}
