package app.core;

/**
 * Abstract type implementing BaseCallback; it adds no members or implementations.
 * Declares no members; subclasses get only the DeviceFlow contract.
 */
public abstract class AbstractCallbackBase implements BaseCallback, DeviceFlow {
}
