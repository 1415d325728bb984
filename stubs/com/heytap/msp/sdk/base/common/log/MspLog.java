// Stand-in for the MSP SDK's MspLog: writes to the Android log.
package com.heytap.msp.sdk.base.common.log;

import android.util.Log;

public final class MspLog {
    private MspLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
