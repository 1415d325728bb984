package app.core;

/**
 * What a HandlerFactory creates; no file names its members.
 */
public interface CallHandler {
}
