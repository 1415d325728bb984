/*
 * Single public, mutable static int with no other members.
 */
package app.core;

public abstract class StyleResources {
    public static int themeStyle = 2131821406;
}
