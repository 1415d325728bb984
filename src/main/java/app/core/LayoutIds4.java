/*
 * Holds one integer identifier for the main layout as a mutable public static field.
 */
package app.core;

public abstract class LayoutIds4 {
    public static int layoutMain = 2131361900;
}
