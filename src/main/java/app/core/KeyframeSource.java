/*
 * Marks value sources that are keyframe based, adding no members beyond ValueSource.
 */
package app.core;

public interface KeyframeSource extends ValueSource {
}
