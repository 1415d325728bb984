/*
 * Defines a log sink that receives a severity Level, a tag and a message; Level runs from DEBUG up
 * to ERROR.
 */
package com.oplus.pantaconnect.sdk.logger;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface Logger {
    void log(Level level, String tag, String message);

    enum Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        private static final EnumEntries<Level> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Level> getEntries() {
            return $ENTRIES;
        }
    }
}
