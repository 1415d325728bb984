/*
 * Holds a single resource id in a static, reassignable int field.
 */
package app.core;

public abstract class IdRes {

    public static int resId = 2131297374;

}
