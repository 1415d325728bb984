/*
 * Holds three int ids in public static fields that can be reassigned.
 */
package app.core;

public abstract class ResIdGroupThree {
    public static int firstStringResId = 2131821311;
    public static int secondStringResId = 2131821312;
    public static int thirdStringResId = 2131821313;
}
