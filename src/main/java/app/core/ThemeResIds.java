/*
 * Exposes one theme attribute resource id as a mutable static field.
 */
package app.core;

public abstract class ThemeResIds {
    public static int themeResId = R.attr.isSubStyle;
}
