/*
 * Holds one public, non-final static int, so any code may reassign it while the program runs.
 */
package app.core;

public abstract class ColorResources {
    public static int accentColor = 2131100971;
}
