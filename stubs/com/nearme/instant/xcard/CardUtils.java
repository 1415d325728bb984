// Stand-in for the quick-app card runtime's loader helper (com.nearme.instant.xcard.CardUtils).
// The runtime's code comes from the quick-app engine app, which a stock device lacks, so there is
// no class loader for it.
package com.nearme.instant.xcard;

import android.content.Context;

public final class CardUtils {
    private CardUtils() {
    }

    /** The class loader of the card runtime; null when the engine app is not installed. */
    public static ClassLoader getClassLoader(Context context) {
        return null;
    }
}
