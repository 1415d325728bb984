/*
 * Holds nine integer identifiers under string names as public static fields; none is final, so
 * callers may overwrite them.
 */
package app.core;

public abstract class StringIds4 {
    public static int string1 = 2131886540;
    public static int string2 = 2131886988;
    public static int string3 = 2131887387;
    public static int string4 = 2131887402;
    public static int string5 = 2131887736;
    public static int string6 = 2131887737;
    public static int string7 = 2131887738;
    public static int string8 = 2131887756;
    public static int string9 = 2131887759;
}
