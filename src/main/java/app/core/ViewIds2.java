package app.core;

/**
 * View ids held as non-final statics, so callers read the current value at runtime, not a
 * compile-time copy.
 */
public abstract class ViewIds2 {

    public static int VIEW_ID_A = 2131296373;

    public static int VIEW_ID_B = 2131296503;

    public static int VIEW_ID_C = 2131296510;

    public static int VIEW_ID_D = 2131296752;

    public static int VIEW_ID_E = 2131297004;

    public static int VIEW_ID_F = 2131297202;

    public static int VIEW_ID_G = 2131297203;

    public static int VIEW_ID_H = 2131297274;

}
