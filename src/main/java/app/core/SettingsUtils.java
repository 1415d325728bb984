/*
 * Reads a string from Android's system settings. Any throwable is caught into a Kotlin Result
 * failure and logged with the key, and both a missing setting and a failed read come back as an
 * empty string.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.provider.Settings;

import kotlin.Result;

public final class SettingsUtils {
    public static final SettingsUtils INSTANCE = new SettingsUtils();

    // Reads a system setting; returns an empty string when it is missing or cannot be read.
    public static final String getSystemSetting(Context context, String key) {
        Object result;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            // Settings.System.getString returns null for an absent key, which is turned into ""
            // next.
            String string = Settings.System.getString(context.getContentResolver(), key);
            if (string == null) {
                string = "";
            } else {
                Intrinsics.checkNotNull(string);
            }
            result = string;
        } catch (Throwable th) {
            // createFailure wraps the throwable so the check below can take it back out for
            // logging.
            result = kotlin.ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        // Only failures are logged; a missing key returns "" without logging.
        if (error != null) {
            AppLogger.error("SettingsUtils",
                    "get settings system key:" + key + " error: " + error.getMessage(), null);
        }
        // Example: if the resolver call throws, the message is logged with the key and the method
        // returns "".
        if (result instanceof Result.Failure) {
            result = "";
        }
        return (String) result;
    }
}
