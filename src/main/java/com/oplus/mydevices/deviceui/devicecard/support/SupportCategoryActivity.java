/*
 * Hosts one SupportCategoryFragment in a fragment-container layout and records a statistics event
 * every time the activity is created.
 */
package com.oplus.mydevices.deviceui.devicecard.support;

import app.core.LayoutIds5;
import app.core.ViewIds;

import android.os.Bundle;

import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent;
import com.oplus.mydevices.deviceui.devicecard.BaseActivity;

public final class SupportCategoryActivity extends BaseActivity {
    public final SupportCategoryFragment supportCategoryFragment = new SupportCategoryFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds5.activityFragmentContainer);
        // The field's fragment is attached only on a fresh start. After recreation the fragment
        // manager restores the earlier fragment, so the field then holds a different instance that
        // is not attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, supportCategoryFragment)
                    .commit();
        }
        // This sits outside the null check, so the event fires again on each onCreate, including
        // recreations after a configuration change.
        DeviceMainPageEvent.INSTANCE
                .clickToSeeSupportDevice();
    }
}
