package com.oplus.pantaconnect.sdk.logger;

import app.core.bn;

import kotlin.enums.a_2;

public interface Logger {
    void log(Level level, String tag, String message);

    enum Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        /**
         * Built once from values(), so getEntries returns the same object every time.
         */
        private static final bn $ENTRIES = a_2.a(values());

        public static bn getEntries() {
            return $ENTRIES;
        }
    }
}
