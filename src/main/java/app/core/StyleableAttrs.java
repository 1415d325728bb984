/*
 * Holds two attribute-id arrays and several index values into them, all as mutable public static
 * fields.
 */
package app.core;

public abstract class StyleableAttrs {
    public static int[] itemStyleable = {16842755, 16842960, 16843233};
    public static int[] tagStyleable = {16842755, 16843233};
    public static int defaultIndex = 0;
    public static int firstIndex = 1;
    public static int secondIndex = 2;
    public static int zeroIndex = 0;
    public static int oneIndex = 1;
}
