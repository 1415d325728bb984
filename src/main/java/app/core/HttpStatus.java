/*
 * Static range and digit tests on integer HTTP status codes.
 */
package app.core;

public abstract class HttpStatus {
    public static final boolean endsWithOne(int code) {
        return code % 10 == 1;
    }

    /**
     * Example: 100 gives false, since the range begins at 101.
     */
    public static final boolean isInformationalCode(int code) {
        return 101 <= code && code < 200;
    }

    public static final boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }
}
