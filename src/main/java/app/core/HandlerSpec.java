package app.core;

/**
 * What a HandlerFactory creates its handler from; no file names its members.
 */
public interface HandlerSpec {
}
