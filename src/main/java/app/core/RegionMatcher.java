/*
 * Compares length characters of one CharSequence, starting at thisStart, with those of another
 * starting at otherStart, optionally ignoring case.
 */
package app.core;

public abstract class RegionMatcher {
    public static boolean regionMatches(CharSequence charSequence, boolean ignoreCase, int thisStart, CharSequence other, int otherStart, int length) {
        // Two Strings go to String.regionMatches; any other pair is compared char by char below
        // using the same rules.
        if ((charSequence instanceof String) && (other instanceof String)) {
            return ((String) charSequence).regionMatches(ignoreCase, thisStart, (String) other, otherStart, length);
        }
        int index = thisStart;
        int thisRemaining = charSequence.length() - thisStart;
        int otherRemaining = other.length() - otherStart;
        // Negative offsets or length, or a region running past either end, return false instead of
        // throwing. For example, length 2 from index 2 of a 3-char sequence leaves only 1 char, so
        // the result is false. Length 0 within bounds returns true.
        if (thisStart < 0 || otherStart < 0 || length < 0 || thisRemaining < length || otherRemaining < length) {
            return false;
        }
        int otherIndex = otherStart;
        int count = length;
        int thisIndex = index;
        for (int remaining = count; remaining > 0; remaining--) {
            int nextThisIndex = thisIndex + 1;
            char thisChar = charSequence.charAt(thisIndex);
            int nextOtherIndex = otherIndex + 1;
            char otherChar = other.charAt(otherIndex);
            if (thisChar != otherChar) {
                if (!ignoreCase) {
                    return false;
                }
                // Chars still match if either their upper-case or lower-case forms agree, e.g. 'a'
                // against 'A'.
                if (Character.toUpperCase(thisChar) != Character.toUpperCase(otherChar) && Character.toLowerCase(thisChar) != Character.toLowerCase(otherChar)) {
                    return false;
                }
                thisIndex = nextThisIndex;
                otherIndex = nextOtherIndex;
            } else {
                thisIndex = nextThisIndex;
                otherIndex = nextOtherIndex;
            }
        }
        return true;
    }
}
