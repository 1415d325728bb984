/*
 * Holds a fixed set of integer identifiers under dimension names, kept as public static fields for
 * lookup elsewhere.
 */
package app.core;

/**
 * The fields are non-final, so any code can reassign them and every later reader sees the new
 * value.
 */
public abstract class DimensionIds {
    public static int dimension1 = 2131166187;
    public static int dimension10 = 2131166205;
    public static int dimension11 = 2131166206;
    public static int dimension12 = 2131167408;
    public static int dimension2 = 2131166188;
    public static int dimension3 = 2131166189;
    public static int dimension4 = 2131166190;
    public static int dimension5 = 2131166191;
    public static int dimension6 = 2131166192;
    public static int dimension7 = 2131166193;
    public static int dimension8 = 2131166195;
    public static int dimension9 = 2131166196;
}
