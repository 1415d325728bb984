/*
 * Seven public, non-final static ints; any code may reassign them, and readers see whatever value
 * is current.
 */
package app.core;

public abstract class StringResources {
    public static int titleText = 2132017158;
    public static int subtitleText = 2132017161;
    public static int summaryText = 2132017175;
    public static int actionText = 2132017176;
    public static int cancelText = 2132017177;
    public static int confirmText = 2132017178;
    public static int retryText = 2132017179;
}
