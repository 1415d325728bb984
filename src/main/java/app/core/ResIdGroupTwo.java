/*
 * Holds two int ids in public static fields that can be reassigned.
 */
package app.core;

public abstract class ResIdGroupTwo {
    public static int firstDimenResId = 2131297103;
    public static int secondDimenResId = 2131297292;
}
