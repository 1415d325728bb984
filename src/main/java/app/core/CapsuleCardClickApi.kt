package app.core

/** The buttons of a device capsule or seedling card: connect the device, or make it active. */
interface CapsuleCardClickApi {
    fun clickConnectButton(deviceId: String)

    fun clickActiveButton(deviceId: String)
}
