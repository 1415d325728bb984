/*
 * Forwards an error message and throwable to ErrorReporter, together with
 * center.g(LoggerComponent.class), and skips reporting when no center is given.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.heytap.nearx.taphttp.core.HeyCenter;

public abstract class CenterLogger {
    public static final void logError(HeyCenter center, String msg, Throwable throwable) {
        // Null msg or throwable throws even when center is null.
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        if (center != null) {
            ErrorReporter.report(center.g(LoggerComponent.class), msg, throwable);
        }
    }
}
