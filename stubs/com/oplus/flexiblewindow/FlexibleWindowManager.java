// Stand-in for the vendor OS framework's floating-window manager (com.oplus.flexiblewindow.FlexibleWindowManager):
// puts the floating-window extras into the launch options.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    private FlexibleWindowManager() {
    }

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    /** The options as a bundle, with the extras added. */
    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options != null ? options.toBundle() : new Bundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (extras != null) {
            bundle.putAll(extras);
        }
        return bundle;
    }
}
