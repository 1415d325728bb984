package app.core;

/**
 * Adds no members; subclasses must implement DeviceFlow themselves.
 */
public abstract class BaseSetting implements DeviceFlow {
}
