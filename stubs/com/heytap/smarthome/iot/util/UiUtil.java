// Stand-in for the smart-home IoT SDK's UiUtil: holds the application context, reads strings and posts
// delayed tasks on the main thread.
package com.heytap.smarthome.iot.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UiUtil {
    private static volatile Context appContext;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UiUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getContext() {
        return appContext;
    }

    public static String getString(int resId, Object... formatArgs) {
        Context context = appContext;
        return context == null ? "" : context.getString(resId, formatArgs);
    }

    public static void postTaskSafelyDelay(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                IotLogUtil.e("UiUtil", "delayed task failed: " + e.getMessage());
            }
        }, delayMillis);
    }
}
