/*
 * Logs debug messages under the IDHelper tag only while enabled is set; it starts false.
 */
package app.core;

import android.util.Log;

public abstract class IdLogger {
    public static boolean enabled;

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("IDHelper", message);
        }
    }
}
