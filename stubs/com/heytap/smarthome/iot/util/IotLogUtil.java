// Stand-in for the smart-home IoT SDK's IotLogUtil: writes to the Android log while SDK logging or the
// system log is switched on.
package com.heytap.smarthome.iot.util;

import android.util.Log;

public final class IotLogUtil {
    private static volatile boolean showLog;
    private static volatile boolean systemLogOpen;

    private IotLogUtil() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void setSystemLogOpen(boolean open) {
        systemLogOpen = open;
    }

    public static boolean isShowLog() {
        return showLog || systemLogOpen;
    }

    public static void v(String tag, String msg) {
        if (isShowLog()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isShowLog()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isShowLog()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
