/*
 * Parses signed integers in a given radix and returns null instead of throwing. parseIntRadix and
 * parseLongRadix share one algorithm: an optional sign, then digits accumulated as a negative
 * value and checked against a limit around each multiply. The decimal entry points call them with
 * radix 10, and parseShortRadix reuses parseIntRadix and then range-checks the result.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parses numbers from strings without throwing NumberFormatException: malformed or overflowing
 * inputs yield {@code null}.
 *
 * Note: Supports optional leading {@code +} or {@code -}.
 */
public abstract class StringNumberParser extends StringParsingBase {

    public static Integer parseInt(String string) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        return parseIntRadix(string, 10);
    }

    public static final Integer parseIntRadix(String string, int radix) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        RadixChecks.checkRadix(radix);
        int length = string.length();
        // An empty string has no digits and yields null.
        if (length == 0) {
            return null;
        }
        // digits are accumulated as a negative number so that Integer.MIN_VALUE fits
        boolean isNegative = false;
        int limit = -2147483647;
        int index = 0;
        char firstChar = string.charAt(0);
        // Any first character below '0' is taken as a sign: '+' and '-' are accepted and anything
        // else returns null. A first character at or above '0' starts the digit loop at index 0.
        if (Intrinsics.compare(firstChar, 48) < 0) {
            index = 1;
            // A sign with no digits after it, such as "-", yields null.
            if (length == 1) {
                return null;
            }
            switch (firstChar) {
                case '+':
                    break;
                case '-':
                    limit = Integer.MIN_VALUE;
                    isNegative = true;
                    break;
                default:
                    return null;
            }
        }

        // multmin starts at a fixed sentinel and is replaced by limit / radix the first time
        // result drops below it; after that, a result below multmin means the next multiply would
        // pass the limit.
        int multmin = -59652323;
        int result = 0;
        for (int i = index; i < length; i++) {
            int digitValue = kotlin.text.a_2.b(string.charAt(i), radix);
            // A negative value returned for any character rejects the whole string with null.
            if (digitValue < 0) {
                return null;
            }
            if (result < multmin) {
                if (multmin == -59652323) {
                    multmin = limit / radix;
                    if (result < multmin) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            result *= radix;
            // Checks result - digitValue >= limit without overflowing. For "2147483648" the result
            // before the last digit is -2147483640, which is below -2147483647 + 8, so the method
            // returns null; for "-2147483648" the limit is MIN_VALUE, the values are equal and the
            // result becomes -2147483648.
            if (result < limit + digitValue) {
                return null;
            }
            result -= digitValue;
        }

        // Negation happens only for positive input, where result is at least -Integer.MAX_VALUE,
        // so it cannot overflow.
        return isNegative ? result : -result;
    }

    public static Long parseLong(String string) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        return parseLongRadix(string, 10);
    }

    public static final Long parseLongRadix(String string, int radix) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        RadixChecks.checkRadix(radix);
        int length = string.length();
        if (length == 0) {
            return null;
        }
        // digits are accumulated as a negative number so that Long.MIN_VALUE fits
        boolean isNegative = false;
        // Same scheme as parseIntRadix with long bounds: -Long.MAX_VALUE for positive input and
        // Long.MIN_VALUE after a leading '-'.
        long limit = -9223372036854775807L;
        int index = 0;
        char firstChar = string.charAt(0);
        if (Intrinsics.compare(firstChar, 48) < 0) {
            index = 1;
            if (length == 1) {
                return null;
            }
            switch (firstChar) {
                case '+':
                    break;
                case '-':
                    limit = Long.MIN_VALUE;
                    isNegative = true;
                    break;
                default:
                    return null;
            }
        }

        long multmin = -256204778801521550L;
        long result = 0;
        for (int i = index; i < length; i++) {
            int digitValue = kotlin.text.a_2.b(string.charAt(i), radix);
            if (digitValue < 0) {
                return null;
            }
            if (result < multmin) {
                if (multmin == -256204778801521550L) {
                    multmin = limit / radix;
                    if (result < multmin) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            result *= radix;
            if (result < limit + digitValue) {
                return null;
            }
            result -= digitValue;
        }

        if (isNegative) {
            return result;
        }
        return -result;
    }

    public static Short parseShort(String string) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        return parseShortRadix(string, 10);
    }

    public static final Short parseShortRadix(String string, int radix) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        Integer value = parseIntRadix(string, radix);
        if (value != null) {
            int intValue = value;
            // Example: "40000" parses as an int but lies outside -32768..32767, so the result is
            // null; input that overflows int is already null from parseIntRadix.
            if (intValue >= -32768 && intValue <= 32767) {
                return (short) intValue;
            }
        }
        return null;
    }

}
