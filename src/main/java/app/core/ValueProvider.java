/*
 * Exposes one getter that returns a TrackResponse.
 */
package app.core;

public interface ValueProvider {
    TrackResponse getValue();
}
