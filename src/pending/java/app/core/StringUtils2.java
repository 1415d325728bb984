/*
 * Gives callers one class of static string helpers whose actual work happens in kotlin.text and in
 * the project's other string helper classes. The class keeps no state, so its methods can be
 * called in any order. Because it extends StringsBase, that class's statics are also reachable
 * through this name, and a method here with the same signature hides the inherited one. Overloads
 * are picked at compile time from the Java argument types, so a char literal and a one-character
 * String reach different targets.
 */
package app.core;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import kotlin.text.StringsKt__IndentKt;
import kotlin.text.StringsKt__StringsKt;

/**
 * Every method forwards its arguments unchanged to another class and adds no logic of its own.
 * Methods ending in $default follow the Kotlin default-argument convention: each set bit of mask
 * marks one trailing parameter as omitted, so the callee substitutes its default and ignores the
 * passed value. marker is passed along as given.
 */
public abstract class StringUtils2 extends StringsBase {
    public static String takeLast(CharSequence text, int count) {
        return StringsJvm.takeLast(text, count);
    }

    /**
     * The char[] and String[] overloads differ only in the delimiter type. limit and ignoreCase
     * are honoured only when their mask bits are clear.
     */
    public static List split$default(CharSequence text, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        // The kotlin.text split keeps empty parts and treats a limit of 0 as no limit, while a
        // negative limit throws IllegalArgumentException; for example "a,b,,c" split on ',' gives
        // a, b, an empty string and c, and with limit 2 it gives a and "b,,c".
        return StringsKt__StringsKt.split$default(text, delimiters, ignoreCase, limit, mask, marker);
    }

    public static List split$default(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        // When several String delimiters match at the same position, the one earlier in the array
        // wins: splitting "xaby" on the delimiters a then ab gives x and by, because a already
        // matches at index 1.
        return StringsKt__StringsKt.split$default(text, delimiters, ignoreCase, limit, mask, marker);
    }

    public static String replace$default(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.replace$default(text, oldChar, newChar, ignoreCase, mask, marker);
    }

    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.replace$default(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static String replaceFirst$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.replaceFirst$default(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    /**
     * This overload tests for the prefix at startIndex rather than at the start of the text.
     */
    public static boolean startsWith(String text, String prefix, int startIndex, boolean ignoreCase) {
        return StringsJvm.startsWith(text, prefix, startIndex, ignoreCase);
    }

    public static String substring(String text, IntValueRange range) {
        // Both ends of the range are inclusive, because the kotlin.text substring cuts from start
        // up to endInclusive plus one; range 1..3 on "abcde" gives "bcd".
        return StringsKt__StringsKt.substring(text, range);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsJvm.startsWith(text, prefix, ignoreCase);
    }

    public static boolean startsWith$default(String text, String prefix, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.startsWith$default(text, prefix, startIndex, ignoreCase, mask, marker);
    }

    public static boolean startsWith$default(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.startsWith$default(text, prefix, ignoreCase, mask, marker);
    }

    /**
     * The char and String delimiter overloads share the missingDelimiterValue parameter and
     * forward to different targets.
     */
    public static String substringAfter$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.L0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringAfter$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.M0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Unlike the $default overloads below, ignoreCase here is always taken as passed.
     */
    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt__StringsKt.O(text, other, ignoreCase);
    }

    public static String substringAfterLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.O0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static boolean contains$default(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.P(text, c, ignoreCase, mask, marker);
    }

    public static boolean contains$default(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.Q(text, other, ignoreCase, mask, marker);
    }

    public static String substringAfterLast$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringsKt__StringsKt.Q0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Returns a boxed Boolean, so callers must handle null.
     */
    public static Boolean toBooleanOrNull(String text) {
        return StringsKt__StringsKt.R0(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt__StringsKt.S0(text);
    }

    public static boolean endsWith$default(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.T(text, c, ignoreCase, mask, marker);
    }

    public static String drop(String text, int count) {
        // StringsBase is named explicitly because this static drop hides the inherited one, so an
        // unqualified drop call here would resolve to this method and recurse without end.
        return StringsBase.drop(text, count);
    }

    public static char last(CharSequence text) {
        // As with drop, the explicit qualifier keeps this method from calling itself.
        return StringsBase.last(text);
    }

    public static int getLastIndex(CharSequence text) {
        // The kotlin.text result is length minus one, so an empty text gives -1 and a loop from 0
        // up to this index runs zero times.
        return StringsKt__StringsKt.getLastIndex(text);
    }

    public static String take(String text, int count) {
        // The qualifier is needed for the same reason as in drop, since this take hides
        // StringsBase.take.
        return StringsBase.take(text, count);
    }

    public static void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        // Appendable.append declares IOException, so this wrapper has to declare it as well, even
        // when the target is a StringBuilder that never throws it.
        Appendables.appendElement(appendable, element, transform);
    }

    /**
     * The char and String overloads forward to different targets and keep the same parameter
     * order: text, needle, startIndex, ignoreCase.
     */
    public static int indexOf$default(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.b0(text, c, startIndex, ignoreCase, mask, marker);
    }

    public static int indexOf$default(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.c0(text, string, startIndex, ignoreCase, mask, marker);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt__StringsKt.e0(text);
    }

    public static String trimIndent(String text) {
        // Blank first and last lines are dropped and the smallest indent among the non-blank lines
        // is removed from every line, so "\n    a\n      b\n" becomes a line "a" followed by a
        // line "  b".
        return StringsKt__IndentKt.trimIndent(text);
    }

    public static String replaceIndent$default(String text, String newIndent, int mask, Object marker) {
        return StringsKt__IndentKt.h(text, newIndent, mask, marker);
    }

    public static StringBuilder clear(StringBuilder builder) {
        return StringBuilders.clear(builder);
    }

    public static int lastIndexOf$default(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.i0(text, c, startIndex, ignoreCase, mask, marker);
    }

    /**
     * The number parsers return boxed values; a null result must be checked before unboxing.
     */
    public static Double toDoubleOrNull(String text) {
        return FloatParsing.toDoubleOrNull(text);
    }

    public static int lastIndexOf$default(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.j0(text, string, startIndex, ignoreCase, mask, marker);
    }

    public static Float toFloatOrNull(String text) {
        return FloatParsing.toFloatOrNull(text);
    }

    public static Integer toIntOrNull(String text) {
        return StringNumberParser.toIntOrNull(text);
    }

    public static List lines(CharSequence text) {
        // A line break of \r\n, \n or \r each ends a line, and a trailing break leaves a final
        // empty entry: "a\r\nb\rc\n" gives a, b, c and an empty string.
        return StringsKt__StringsKt.lines(text);
    }

    public static Long toLongOrNull(String text) {
        return StringNumberParser.toLongOrNull(text);
    }

    public static String padStart(String text, int length, char padChar) {
        return StringsKt__StringsKt.o0(text, length, padChar);
    }

    public static Short toShortOrNull(String text) {
        return StringNumberParser.toShortOrNull(text);
    }

    public static String concatToString(char[] chars) {
        return StringsJvm.concatToString(chars);
    }

    /**
     * startIndex and endIndex select the slice of chars that is converted.
     */
    public static String concatToString(char[] chars, int startIndex, int endIndex) {
        return StringsJvm.concatToString(chars, startIndex, endIndex);
    }

    public static String decodeToString(byte[] bytes) {
        return StringsJvm.decodeToString(bytes);
    }

    public static byte[] encodeToByteArray(String text) {
        return StringsJvm.encodeToByteArray(text);
    }

    public static String removeSuffix(String text, CharSequence suffix) {
        return StringsKt__StringsKt.u0(text, suffix);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return StringsJvm.endsWith(text, suffix, ignoreCase);
    }

    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt__StringsKt.v0(text, prefix);
    }

    public static boolean endsWith$default(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.endsWith$default(text, suffix, ignoreCase, mask, marker);
    }

    public static boolean equals(String text, String other, boolean ignoreCase) {
        // This is a separate static three-argument method and does not override Object.equals, so
        // a call such as text.equals(other) never reaches it.
        return StringsJvm.equals(text, other, ignoreCase);
    }

    public static boolean equals$default(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.equals$default(text, other, ignoreCase, mask, marker);
    }

    /**
     * The companion argument is passed through unchanged.
     */
    public static Comparator caseInsensitiveOrder(StringCompanion companion) {
        return StringsJvm.caseInsensitiveOrder(companion);
    }
}
