/*
 * Holds a single public static, non-final int layout id, MAIN_LAYOUT.
 */
package app.core;

public abstract class LayoutIds2 {

    public static int MAIN_LAYOUT = 2131100201;

}
