// Stand-in for the vendor OS "wrapper" SDK's activity manager (com.oplus.wrapper.app.ActivityManager).
package com.oplus.wrapper.app;

public final class ActivityManager {
    private ActivityManager() {
    }

    /** Id of the user in the foreground. */
    public static int getCurrentUser() {
        return android.app.ActivityManager.getCurrentUser();
    }
}
