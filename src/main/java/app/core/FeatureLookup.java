/*
 * Contract for looking up a feature's info by name, or testing whether a name is supported.
 */
package app.core;

public interface FeatureLookup {

    FeatureInfo getFeature(String name);

    boolean isSupported(String name);
}
