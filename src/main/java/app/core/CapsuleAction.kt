package app.core

/**
 * Shows, updates and hides the device capsule over other apps. The capsule is described by the
 * JSON of a CapsuleInfo; [showCapsule]'s callback receives the button clicks.
 */
interface CapsuleAction {
    suspend fun showCapsule(capsuleJson: String?, callback: ((String, Int, Boolean) -> Unit)? = null)

    suspend fun updateCapsule(capsuleJson: String?)

    suspend fun hideCapsule()

    suspend fun isCapsuleShow(): Boolean

    /** Shows the capsule of a device that has just connected; only the proxy that picks the action builds one. */
    suspend fun showConnectedCapsule(device: Device) {}
}
