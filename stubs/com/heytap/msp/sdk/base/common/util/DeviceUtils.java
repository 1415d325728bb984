// Stand-in for the MSP SDK's DeviceUtils: tells whether a package is installed on the device.
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isSupport(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
