package app.core;

/**
 * String ids kept as non-final static ints; not being compile-time constants, they are not inlined
 * into callers, so a reassignment is seen everywhere.
 */
public abstract class StringIds2 {

    public static int STRING_A = 2131820733;

    public static int STRING_B = 2131820735;

    public static int STRING_C = 2131820736;

    public static int STRING_D = 2131820737;

    public static int STRING_E = 2131820739;

    public static int STRING_F = 2131820740;

    public static int STRING_G = 2131820742;

    public static int STRING_H = 2131820773;

    public static int STRING_I = 2131821398;

    public static int STRING_J = 2131821402;

    public static int STRING_K = 2131821403;

}
