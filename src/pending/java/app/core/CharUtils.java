/*
 * Character equality test with an optional case-insensitive mode.
 */
package app.core;

public abstract class CharUtils extends kotlin.text.a_2 {
    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        // Comparing lower-case forms of the upper-cased chars also matches pairs whose upper-case
        // forms differ but share a lower-case form.
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }
}
