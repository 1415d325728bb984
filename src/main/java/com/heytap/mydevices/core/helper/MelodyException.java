/*
 * Runtime exception that carries an integer error code, plus static helpers that walk any cause
 * chain. When the code given is 0, the constructor takes the code of the nearest MelodyException
 * among the causes, so a code survives rewrapping. The helpers unwrap CompletionException layers
 * and find the first code or the first non-null message. toString builds its text from them.
 */
package com.heytap.mydevices.core.helper;

import java.util.concurrent.CompletionException;

public final class MelodyException extends RuntimeException {

    private static final String TAG = "MelodyException";
    private static final char QUOTATION = 0x0022;
    private final int code;

    public static MelodyException of(String msg) {
        return of(msg, 0);
    }

    public static MelodyException of(String msg, int code) {
        return of(msg, code, null);
    }

    public static MelodyException of(String msg, int code, Throwable cause) {
        return new MelodyException(code, msg, cause);
    }

    private MelodyException(int code, String msg, Throwable cause) {
        super(msg, cause);
        // Zero means no code was given. For example, of("retry", 0, of("io", 7)) takes 7 from its
        // cause, and a null cause yields 0.
        if (code == 0) {
            this.code = errorCodeOf(cause);
        } else {
            this.code = code;
        }
    }

    /**
     * Skips CompletionException wrappers, so CompletionException(IOException) gives the
     * IOException. If every link is a CompletionException, or the input is null, the argument
     * itself is returned.
     */
    public static Throwable causeOf(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (!(t instanceof CompletionException)) {
                return t;
            }
        }
        return throwable;
    }

    public static int errorCodeOf(Throwable throwable) {
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            // Stops at the first MelodyException found. Its code already includes any deeper code
            // through the constructor.
            if (cause instanceof MelodyException melodyException) {
                return melodyException.code;
            }
        }
        return 0;
    }

    public static String errorMessageOf(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            String localized = t.getLocalizedMessage();
            if (localized != null) {
                return localized;
            }
        }
        return "Unknown " + throwable;
    }

    @Override
    public String toString() {
        final Throwable cause = getCause();
        // A nested MelodyException prints itself instead, so this wrapper's own message and code
        // are left out.
        if (cause instanceof MelodyException) {
            return cause.toString();
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("{message: ").append(QUOTATION).append(errorMessageOf(this))
                .append(QUOTATION);
        if (cause != null) {
            builder.append(", cause: ").append(QUOTATION).append(cause).append(QUOTATION);
        }
        if (code != 0) {
            builder.append(", code: ").append(code);
        }
        return builder.append('}').toString();
    }
}
