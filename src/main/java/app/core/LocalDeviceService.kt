package app.core

/**
 * The service of a device reached over the local protocol: this phone does not connect,
 * disconnect or delete it, and says so.
 */
class LocalDeviceService(private val device: Device) : DeviceService {
    override fun connect(): Boolean = DeviceService.connect(this)

    override fun disconnect(): Boolean = DeviceService.disconnect(this)

    override fun delete(): String {
        Logger2.i(TAG, "delete is not supported for ${AddressMasker.mask(device.deviceName)}")
        return ResultFactory.create(5, "unsupported")
    }

    companion object {
        private const val TAG = "LocalDeviceService"
    }
}
