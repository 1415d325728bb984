/*
 * Holds one string resource id in a static, non-final int field.
 */
package app.core;

public abstract class StringRes2 {

    public static int resId = 2131886588;

}
