// Stand-in for the MSP SDK's AppUtils. This device has no MSP service app, so its version code is 0.
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    public static long getMspAppVersionCode(Context context) {
        return 0L;
    }
}
