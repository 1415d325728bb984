/*
 * Holds three int ids in public static fields that can be reassigned.
 */
package app.core;

public abstract class ResIdGroupOne {
    public static int firstResId = 2131034115;
    public static int secondResId = 2131034118;
    public static int thirdResId = 2131034119;
}
