package app.core;

/**
 * Empty base class that adds nothing to DeviceFlow.
 */
public abstract class BaseDeviceFlow
implements DeviceFlow {
}
