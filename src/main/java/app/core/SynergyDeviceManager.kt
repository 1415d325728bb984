/*
 * Combines a primary device service client and a pad client behind one API. Each client is kept
 * only if its remote service is available at construction, and every call skips a missing client.
 * Control and listener calls go to both clients, detail-panel and state calls are routed by device
 * type, and some notifications go only to the primary. The list queries block the calling thread
 * on a latch until both clients answer or 30 seconds pass, then report the merged list through the
 * callback.
 */
package app.core

import android.content.Context
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class SynergyDeviceManager(private var context: Context) {

    /**
     * The hash code identifies this instance; it is passed to both clients and appended to the log
     * tag.
     */
    private val instanceId = this.hashCode()
    private val tag = "$SDK_TAG-$instanceId"
    private val packageName = context.packageName

    /**
     * Null when the remote service is not available, which turns every primary call into a no-op.
     */
    private val primaryManager = DeviceServiceClient(context, instanceId).let { client ->
        if (DeviceServiceClient.isRemoteAvailable(context)) {
            client
        } else {
            null
        }
    }

    private val secondaryManager = PadDeviceServiceClient(context, instanceId).let { client ->
        if (PadDeviceServiceClient.isRemoteAvailable(context)) {
            client
        } else {
            null
        }
    }

    init {
        Logger2.i(tag, "sdk version name: $VERSION_NAME")
    }

    fun close() {
        Logger2.i(tag, "close")
        primaryManager?.close()
        secondaryManager?.close()
    }

    fun isServiceBound(): Boolean {
        Logger2.i(tag, "isServiceBound")
        val boundPrimary = primaryManager?.isServiceBound()
        val boundSecondary = secondaryManager?.isServiceBound()
        // True only when the primary is bound and the pad client is bound or absent; for example,
        // primary bound with pad unbound gives false, and no primary gives false.
        return (boundPrimary == true && boundSecondary == true)
                || (boundPrimary == true && boundSecondary == null)
    }

    fun controlDevice(deviceId: String, deviceType: Int, propertyId: String, value: String) {
        Logger2.i(tag, "ctrlDevice: $deviceId, $deviceType, $propertyId, $value")
        primaryManager?.controlDevice(deviceId, deviceType, propertyId, value)
        secondaryManager?.controlDevice(deviceId, deviceType, propertyId, value)
    }

    fun deleteDevice(deviceId: String, deviceType: Int, callback: ControlCallback) {
        Logger2.i(tag, "deleteDevice: deviceType = $deviceType")
        // device type 8 is handled by the pad device service
        if (deviceType == 8) {
            secondaryManager?.queryDeviceState(deviceId, deviceType, callback)
        } else {
            primaryManager?.queryDeviceState(deviceId, deviceType, callback)
        }
    }

    fun getDeviceList(callback: DeviceListCallback) {
        Logger2.i(tag, "getDeviceList: $callback")
        // One count per client: queryDevices counts down at once for a missing client, and
        // otherwise when that client's callback fires with a result or an error.
        val latch = CountDownLatch(2)
        val allDevices = mutableListOf<SynergyDeviceInfo>()
        queryDevices(primaryManager, latch, allDevices)
        queryDevices(secondaryManager, latch, allDevices)
        // Blocks for up to 30 seconds. An error from a client still counts down, so success means
        // both answered, not that both returned devices, and onResult may get one client's devices
        // or an empty list.
        val isSuccess = latch.await(30, TimeUnit.SECONDS)
        Logger2.i(tag, "getDeviceList result: $callback, success: $isSuccess, " +
                "devices: $allDevices")
        if (isSuccess) {
            callback.onResult(allDevices)
        } else {
            // On timeout the callback gets error code 2 and none of the devices collected so far.
            callback.onError(2, "get device timeout")
        }
    }

    fun getDeviceListById(deviceIdList: List<String>, callback: DeviceListCallback?) {
        Logger2.i(tag, "getDeviceList with id: $deviceIdList, $callback")
        val latch = CountDownLatch(2)
        val allDevices = mutableListOf<SynergyDeviceInfo>()
        queryDevicesById(primaryManager, latch, deviceIdList, allDevices)
        queryDevicesById(secondaryManager, latch, deviceIdList, allDevices)
        val isSuccess = latch.await(30, TimeUnit.SECONDS)
        Logger2.i(tag, "getDeviceList with id result: $callback, timeout: $isSuccess, " +
                "devices: $allDevices")
        if (isSuccess) {
            // With a null callback the query still runs and waits, but its result is discarded.
            callback?.onResult(allDevices)
        } else {
            callback?.onError(2, "get device timeout")
        }
    }

    fun jumpToDetailPanel(deviceId: String, deviceType: Int) {
        Logger2.i(tag, "jumpToDetailPanel: $deviceId, $deviceType")
        // Type 8 goes to the pad client and all other types go to the primary, as in deleteDevice.
        if (deviceType == 8) {
            secondaryManager?.jumpToDetailPanel(deviceId, deviceType)
        } else {
            primaryManager?.jumpToDetailPanel(deviceId, deviceType)
        }
    }

    fun notifyDeviceCenterState(isForeground: Boolean, deviceIds: List<String>) {
        Logger2.i(tag, "notifyDeviceCenterState: $isForeground, $deviceIds")
        // Sent to the primary client only.
        primaryManager?.notifyDeviceCenterState(isForeground, deviceIds)
    }

    fun registerDeviceChangeListener(listener: DeviceChangeListener) {
        Logger2.i(tag, "registerDeviceChangeListener: $listener")
        primaryManager?.registerDeviceChangeListener(listener)
        secondaryManager?.registerDeviceChangeListener(listener)
    }

    fun unregisterDeviceChangeListener() {
        Logger2.i(tag, "unRegisterDeviceChangeListener")
        primaryManager?.unregisterDeviceChangeListener()
        secondaryManager?.unregisterDeviceChangeListener()
    }

    fun transformTvAssistantDevice(oldDevices: List<SynergyDeviceInfo>) {
        Logger2.i(tag, "transformTvAssistantDevice: ${oldDevices.map { it.summary() }}")
        // Only the primary client receives the old devices.
        primaryManager?.transformTvAssistantDevice(oldDevices)
    }

    private fun queryDevices(deviceServiceApi: DeviceServiceApi?,
                             latch: CountDownLatch,
                             devices: MutableList<SynergyDeviceInfo>): Pair<Int?, String> {
        if (deviceServiceApi == null) {
            latch.countDown()
            return Pair(null, "")
        } else {
            // These are written from the callback. The returned pair holds the error only if
            // onError ran before getDeviceList returned; otherwise it stays (null, "").
            var errorCode: Int? = null
            var errorMessage = ""
            deviceServiceApi.getDeviceList(object : DeviceListCallback {
                override fun onResult(deviceList: List<SynergyDeviceInfo>) {
                    // Both clients' callbacks append into the same list passed in by the caller.
                    devices.addAll(deviceList)
                    latch.countDown()
                }

                override fun onError(errorCodeValue: Int, message: String) {
                    errorCode = errorCodeValue
                    errorMessage = message
                    Pair(null, "")
                    latch.countDown()
                }
            })
            return Pair(errorCode, errorMessage)
        }
    }

    /**
     * Same latch and merge rules as queryDevices, but asks the client only for the listed ids.
     */
    private fun queryDevicesById(deviceServiceApi: DeviceServiceApi?,
                                 latch: CountDownLatch,
                                 deviceIdList: List<String>,
                                 devices: MutableList<SynergyDeviceInfo>): Pair<Int?, String> {
        if (deviceServiceApi == null) {
            latch.countDown()
            return Pair(null, "")
        } else {
            var errorCode: Int? = null
            var errorMessage = ""
            deviceServiceApi.getDeviceListWithIds(deviceIdList, object : DeviceListCallback {
                override fun onResult(deviceList: List<SynergyDeviceInfo>) {
                    devices.addAll(deviceList)
                    latch.countDown()
                }

                override fun onError(errorCodeValue: Int, message: String) {
                    errorCode = errorCodeValue
                    errorMessage = message
                    Pair(null, "")
                    latch.countDown()
                }
            })
            return Pair(errorCode, errorMessage)
        }
    }

    companion object {
        private const val SDK_TAG = "SynergyDeviceManager"
        private const val VERSION_NAME = "16.0.20251225"
    }
}
