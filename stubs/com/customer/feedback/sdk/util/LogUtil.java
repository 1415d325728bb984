// Stand-in for the feedback SDK's logger (com.customer.feedback.sdk.util.LogUtil).
package com.customer.feedback.sdk.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
