package app.core;

import kotlinx.coroutines.flow.Flow;

/**
 * Empty base class that adds nothing to Flow.
 */
public abstract class BaseDeviceFlow
implements Flow {
}
