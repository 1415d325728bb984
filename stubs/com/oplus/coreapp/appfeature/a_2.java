// Stand-in for the vendor OS app-feature lookup (com.oplus.coreapp.appfeature; the callers name the
// class a_2 and its members b and c, so the stand-in keeps those names). The vendor feature list
// is served by a system content provider that a stock build lacks, so every lookup gives the
// caller's default.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

public final class a_2 {
    private a_2() {
    }

    /** Whether the app feature is on; the default when the feature list is absent. */
    public static boolean b(ContentResolver resolver, String feature, boolean defaultValue) {
        return defaultValue;
    }

    /** The app feature's number; the default when the feature list is absent. */
    public static int c(ContentResolver resolver, String feature, int defaultValue) {
        return defaultValue;
    }
}
