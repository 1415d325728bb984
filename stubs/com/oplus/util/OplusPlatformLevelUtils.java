// Stand-in for the vendor OS framework's performance-level helper (com.oplus.util.OplusPlatformLevelUtils).
// A stock build has no vendor blur level, so the lowest level (0) is reported.
package com.oplus.util;

import android.content.Context;

public class OplusPlatformLevelUtils {
    private static volatile OplusPlatformLevelUtils instance;

    private OplusPlatformLevelUtils() {
    }

    public static OplusPlatformLevelUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (OplusPlatformLevelUtils.class) {
                if (instance == null) {
                    instance = new OplusPlatformLevelUtils();
                }
            }
        }
        return instance;
    }

    /** How much Gaussian blur the platform can afford, from 0 (none). */
    public int getPlatformGaussianLevel() {
        return 0;
    }
}
