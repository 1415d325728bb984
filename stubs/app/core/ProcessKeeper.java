// Stand-in for the vendor OS service that keeps an app's process alive (keep-alive on or off for a
// package). A device without that service keeps nothing alive: the stand-in only remembers the
// state last asked for each package.
package app.core;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class ProcessKeeper {
    private static final ConcurrentHashMap<String, Integer> STATES = new ConcurrentHashMap<>();

    private ProcessKeeper() {
    }

    public static void setKeepAlive(Context context, String packageName, int enabled) {
        STATES.put(packageName, enabled);
    }
}
