package app.core;

/**
 * What KeyframeSource extends; no file names its members.
 */
public interface ValueSource {
}
