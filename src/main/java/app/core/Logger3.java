/*
 * Writes warnings to the Android log only while the static enabled flag is true, which it is not
 * by default. logWarning$default fills in arguments left out, chosen by a bit mask.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class Logger3 {

    public static final Logger3 instance = new Logger3();
    public static boolean enabled = false;

    public static void logWarning$default(Logger3 logger3, String str, String str2, Throwable th, int i, Object obj) {
        // Bit 1 replaces the tag with "TLog" and bit 2 replaces msg with "". For example, i=3
        // gives ("TLog", "", th), and the trailing Object is ignored.
        logger3.logWarning((i & 1) != 0 ? "TLog" : str, (i & 2) != 0 ? "" : str2, th);
    }

    public final void logWarning(String tag, String msg, Throwable t) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // Null arguments throw even while logging is off, because these checks run before the flag
        // is tested.
        Intrinsics.checkParameterIsNotNull(t, "t");
        if (!enabled) {
            return;
        }
        Log.w(tag, msg, t);
    }
}
