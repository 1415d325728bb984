/*
 * Two public, non-final static ints that other code reads and may overwrite.
 */
package app.core;

public abstract class DimenResources {
    public static int paddingSmall = 2131296525;
    public static int paddingLarge = 2131296573;
}
