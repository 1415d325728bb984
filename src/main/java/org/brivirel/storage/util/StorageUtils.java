/*
 * Static helpers that cap a string at 2048 characters and raise a millisecond duration to at least
 * 12 hours.
 */
package org.brivirel.storage.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public abstract class StorageUtils {

    // keeps at most the first 2048 characters
    public static final String truncate(final String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // IntRange is inclusive, so 0..2047 keeps 2048 characters; a 3000-character string becomes
        // its first 2048.
        return data.length() > 2048 ? StringsKt.substring(data, new IntRange(0, 2047))
                                    : data;
    }

    // never less than 12 hours (in milliseconds)
    public static final long ensureMinDuration(final long i) {
        // Example: 3600000 (one hour) returns 43200000, while 50000000 comes back unchanged.
        if (i < 43200000L) {
            return 43200000L;
        }
        return i;
    }
}
