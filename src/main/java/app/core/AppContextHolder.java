package app.core;

import android.content.Context;

public abstract class AppContextHolder {
    public static Context appContext;

    // Only the first context passed in is kept.
    public static void setAppContext(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context;
    }

    /**
     * Returns null until setAppContext has been called once.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
