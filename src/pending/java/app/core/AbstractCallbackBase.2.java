package app.core;

/**
 * Declares no members; subclasses get only the DeviceFlow contract.
 */
public abstract class AbstractCallbackBase implements DeviceFlow {
}
