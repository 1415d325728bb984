/*
 * Holds one public, mutable static integer resource id value.
 */
package app.core;

public abstract class ResourceIdsB {
    public static int resourceId = 2131361823;
}
