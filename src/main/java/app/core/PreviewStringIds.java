/*
 * Holds a single string resource ID as a static int.
 */
package app.core;

public abstract class PreviewStringIds {
    public static int string0 = 2131886573;
}
