/*
 * Hosts one HiddenCardsEditFragment in a fragment-container layout, following the same pattern as
 * the support category screen but without a statistics event.
 */
package com.oplus.mydevices.deviceui.edit;

import app.core.LayoutIds5;
import app.core.ViewIds;

import android.os.Bundle;

import com.oplus.mydevices.deviceui.devicecard.BaseActivity;

public final class HiddenCardsEditActivity extends BaseActivity {
    public final HiddenCardsEditFragment hiddenCardsEditFragment = new HiddenCardsEditFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds5.activityFragmentContainer);
        // Attached only on a fresh start. After recreation the restored fragment stays and this
        // field holds an instance that is not attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, hiddenCardsEditFragment)
                    .commit();
        }
    }

}
