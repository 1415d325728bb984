package app.core

/**
 * Whether the device cards are in the error state (nothing to show and no network).
 * ErrorStateChecker serves it.
 */
interface DeviceFlagStore {
    fun isInErrorState(data: List<Device>): Boolean
}
