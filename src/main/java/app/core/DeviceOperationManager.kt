/*
 * Carries out connect, disconnect, delete and headset-activation requests for devices identified
 * by id. Each id-based entry point looks the device up in the registry and returns a failure value
 * if the device is missing. Otherwise it hands the device to a per-device method that builds a
 * fresh service from the factory and calls it, turning any thrown error into the same failure
 * value. create registers a callback wrapping this manager with the inter-process pool, and
 * release removes the pool entry named operation_manage.
 */
package app.core

import com.heytap.mydevices.core.connect.DeviceServiceFactory
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool

class DeviceOperationManager(
    private val devicesManagerUsecase: DeviceRegistry,
    private val linkageManager: LinkageManagerApi
) : DeviceOperation {

    override fun create() {
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", "create.")
        InterProcessorPool.register(OperationCallback(this))
    }

    override fun release() {
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", "release.")
        InterProcessorPool.remove("operation_manage")
    }

    override fun connect(deviceId: String): Boolean {
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", "connect.")
        val msg = "connect($deviceId)"
        logger.infoWithTag("OperationManager", msg)
        val device = devicesManagerUsecase.findByDeviceId(deviceId)
        if (device == null) {
            logger.infoWithTag("OperationManager", "$msg, device is null.")
            return false
        }
        return connectDevice(device)
    }

    fun connectDevice(device: Device): Boolean {
        // A new service is created on every call; null means the factory has no service for this
        // device, which is reported as false without touching the device.
        val deviceService: DeviceService? = DeviceServiceFactory.createService(device)
        if (deviceService == null) {
            Logger2.logger.infoWithTag(
                "OperationManager",
                "create service failed for ${device.deviceProductId}"
            )
            return false
        }
        // Any Throwable from the service, errors included, is caught, so a failed connection
        // reaches the caller as false.
        return try {
            deviceService.connect()
        } catch (e: Throwable) {
            Logger2.logger.errorTagged("OperationManager", "connect device error!")
            false
        }
    }

    fun disconnectDevice(device: Device): Boolean {
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", "disconnect.")
        val deviceService: DeviceService? = DeviceServiceFactory.createService(device)
        if (deviceService == null) {
            logger.infoWithTag(
                "OperationManager",
                "create service failed for ${device.deviceProductId}"
            )
            return false
        }
        return try {
            deviceService.disconnect()
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag("OperationManager", "disconnect device error!", e)
            false
        }
    }

    fun deleteDevice(device: Device): String {
        Logger2.logger.infoWithTag("OperationManager", "delete.")
        // Unlike connect and disconnect, deletion picks its service by source type.
        val deviceService: DeviceService? = DeviceServiceFactory.createServiceBySourceType(device)
        if (deviceService == null) {
            // Failure is reported as a result string built with code 1 and an empty payload, the
            // same value returned when the service throws or the device id is unknown.
            return ResultFactory.buildResult(1, "")
        }
        return try {
            deviceService.delete()
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag("OperationManager", "delete device error!", e)
            ResultFactory.buildResult(1, "")
        }
    }

    override fun disconnect(deviceId: String): Boolean {
        val msg = "disconnect($deviceId)"
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", msg)
        val device = devicesManagerUsecase.findByDeviceId(deviceId)
        if (device == null) {
            logger.infoWithTag("OperationManager", "$msg, device is null.")
            return false
        }
        return disconnectDevice(device)
    }

    override fun setActiveState(deviceId: String): Boolean {
        val msg = "setActiveState($deviceId)"
        Logger2.logger.infoWithTag("OperationManager", msg)
        // Returns true whatever the linkage manager does; only an exception thrown by it would
        // reach the caller.
        linkageManager.setHeadsetActive(deviceId)
        return true
    }

    override fun delete(deviceId: String): String {
        val msg = "delete($deviceId)"
        val logger = Logger2.logger
        logger.infoWithTag("OperationManager", msg)
        val device = devicesManagerUsecase.findByDeviceId(deviceId)
        if (device == null) {
            logger.warnTagged("OperationManager", "$msg, device is null")
            return ResultFactory.buildResult(1, "")
        }
        return deleteDevice(device)
    }
}
