/*
 * Holds two public, mutable static integer resource ids, primary and secondary.
 */
package app.core;

public abstract class ResourceIdsC {
    public static int secondaryResourceId  = 2131887016;
    public static int primaryResourceId = 2131886446;
}
