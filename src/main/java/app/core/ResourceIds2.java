/*
 * Holds one public, mutable static integer resource id value.
 */
package app.core;

public abstract class ResourceIds2 {
    public static int resourceId = 2131167302;
}
