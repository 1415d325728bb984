// Stand-in for the vendor COUI widget library's page adapter
// (com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter).
package com.coui.appcompat.viewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class COUIFragmentStateAdapter extends FragmentStateAdapter {
    public COUIFragmentStateAdapter(FragmentActivity activity) {
        super(activity);
    }

    public COUIFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public COUIFragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
}
