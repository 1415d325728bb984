package app.core;

/**
 * Abstract type implementing BaseCallback; it adds no members or implementations.
 */
public abstract class AbstractCallbackBase implements BaseCallback {
}
