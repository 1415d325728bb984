/*
 * Adapts the app's DeviceActionApi onto one shared SynergyDeviceManager, forwarding control,
 * delete, list and listener calls, and translates between the manager's SynergyDeviceInfo and the
 * domain DeviceInfo. Outgoing calls turn DeviceType into integer codes. Incoming lists go through
 * toDeviceInfo, which derives the connect state with resolveRcState and builds battery and TSL
 * data from the device properties. deleteDevice blocks its caller until the manager's callback
 * answers or ten seconds pass, while getDeviceList runs on a background scope and reports only
 * through the lambdas it is given.
 */
package com.heytap.mydevices.core.action

import app.core.ControlCallback
import app.core.Device
import app.core.DeviceActionApi
import app.core.AddressMasker
import app.core.DeviceChangeListener
import app.core.DeviceIconConverterApi
import app.core.SynergyDeviceInfo
import app.core.DeviceListCallback
import app.core.DeviceProperty
import app.core.ResultFactory
import app.core.Logger2
import app.core.SynergyDeviceManager

import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.device.TVProtocolType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume

class CoreOpDeviceAction(private val deviceIconConverter: DeviceIconConverterApi) : DeviceActionApi {

    /**
     * Background scope used by getDeviceList; the SupervisorJob keeps one failed launch from
     * cancelling other launches in the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The manager is built only on the first call that needs it, from the application context;
     * default lazy synchronization makes concurrent first calls share one instance.
     */
    private val synergyDeviceManagerLazy =
        lazy { SynergyDeviceManager(BaseApplication.context) }

    /**
     * Every operation reaches the manager through this accessor, so the first call of any kind
     * creates it.
     */
    internal fun synergyManager(): SynergyDeviceManager {
        return synergyDeviceManagerLazy.value
    }

    override fun controlDevice(
        deviceId: String,
        deviceType: DeviceType,
        propertyId: String,
        value: String
    ) {
        Logger2.forest.infoWithTag(
            "CoreOpDeviceAction",
            "ctrlDevice, deviceId: $deviceId, deviceType: ${deviceType}property: $propertyId, value: $value"
        )
        // Types without a code in toDeviceTypeCode, such as OTHER, are sent as -1.
        synergyManager().controlDevice(
            deviceId,
            deviceType.toDeviceTypeCode(),
            propertyId,
            value
        )
    }

    override fun isServiceBound(): Boolean {
        val isBind = synergyManager().isServiceBound()
        Logger2.forest.infoWithTag("CoreOpDeviceAction", "isServiceBind: isBind: $isBind")
        return isBind
    }

    override fun transformTvAssistantDevice(oldDevices: List<DeviceInfo>) {
        Logger2.forest.debugWithTag(
            "CoreOpDeviceAction",
            "transformTvAssistantDevice, oldDevices: $oldDevices"
        )

        // Each DeviceInfo is rebuilt with toOpInfo; null mac, productId, packageName or
        // connectState are left unset rather than sent as null.
        synergyManager().transformTvAssistantDevice(oldDevices.map { it.toOpInfo() })
    }

    override fun deleteDevice(device: Device): String {
        Logger2.forest.infoWithTag("CoreOpDeviceAction", "delete device")
        // runBlocking holds the calling thread until the delete finishes, times out or fails, so
        // this call can take up to ten seconds.
        return runBlocking {
            try {
                // If no callback arrives within 10000 ms, withTimeout cancels the suspended delete
                // and throws TimeoutCancellationException.
                withTimeout(10000L) {
                    deleteDeviceAsync(device)
                }
            } catch (ex: TimeoutCancellationException) {
                Logger2.forest.errorWithTag("CoreOpDeviceAction", "delete timeout : ", ex)
                // A timeout is reported with code 10, and any other failure with code 1.
                ResultFactory.create(10, "")
            } catch (ex: Exception) {
                Logger2.forest.errorWithTag("CoreOpDeviceAction", "delete error : ", ex)
                ResultFactory.create(1, "")
            }
        }
    }

    private suspend fun deleteDeviceAsync(device: Device): String {
        // Turns the manager's callback into a suspend result: the coroutine waits here until
        // onResult resumes it or the timeout cancels it.
        return suspendCancellableCoroutine { continuation ->

            synergyManager().deleteDevice(
                device.myDeviceId,
                device.deviceType.toDeviceTypeCode(),
                object : ControlCallback {
                    override fun onResult(resultCode: Int, msg: String) {
                        Logger2.forest.debugWithTag(
                            "CoreOpDeviceAction",
                            "delete result, code = $resultCode, msg = $msg"
                        )
                        // After a timeout the continuation is cancelled and no longer active, so a
                        // late callback is dropped instead of resuming it, which would throw.
                        if (continuation.isActive) {
                            continuation.resume(ResultFactory.create(resultCode, msg))
                        }
                    }
                }
            )
        }
    }

    override fun getDeviceList(onError: (Int, String) -> Unit, onResult: (List<DeviceInfo>) -> Unit) {
        // getDeviceList returns at once; results and errors reach the caller only through onResult
        // or onError, and may arrive after the call has returned.
        scope.launch {
            val deviceListCallback = object : DeviceListCallback {
                override fun onResult(deviceList: List<SynergyDeviceInfo>) {
                    // The raw list is passed through AddressMasker before logging, so addresses
                    // are not written in full.
                    Logger2.forest.infoWithTag(
                        "CoreOpDeviceAction",
                        "device input: " +
                            AddressMasker.format(AddressMasker.mask(deviceList.toString()))
                    )
                    // Each entry is converted with toDeviceInfo, which resolves the state and
                    // builds battery and TSL data per device.
                    onResult(deviceList.map { it.toDeviceInfo() })
                }

                override fun onError(code: Int, message: String) {
                    // Manager errors are passed on unchanged, with the same code and message.
                    onError.invoke(code, message)
                }
            }
            synergyManager().getDeviceList(deviceListCallback)
        }
    }

    override fun jumpToDetailPanel(deviceId: String, deviceType: DeviceType) {
        Logger2.forest.infoWithTag(
            "CoreOpDeviceAction", "jumpToDetailPanel, deviceId: $deviceId, deviceType: $deviceType"
        )
        synergyManager().jumpToDetailPanel(deviceId, deviceType.toDeviceTypeCode())
    }

    override fun unRegisterDeviceChangeListener() {
        Logger2.forest.debugWithTag(
            "CoreOpDeviceAction", "unRegisterDeviceChangeListener"
        )
        synergyManager().unregisterDeviceChangeListener()
    }

    override fun registerDeviceChangeListener(
        onDeviceAdded: (List<DeviceInfo>) -> Unit,
        onDeviceInfoChanged: (List<DeviceInfo>) -> Unit,
        onDeviceRemoved: (List<DeviceInfo>) -> Unit
    ) {
        Logger2.forest.debugWithTag(
            "CoreOpDeviceAction", "registerDeviceChangeListener"
        )
        // Each change event is converted with toDeviceInfo before it reaches the matching
        // callback; renames are ignored.
        val deviceChangeListener = object : DeviceChangeListener {
            override fun onAdded(deviceList: List<SynergyDeviceInfo>) {
                onDeviceAdded(deviceList.map { it.toDeviceInfo() })
            }

            override fun onRemoved(deviceList: List<SynergyDeviceInfo>) {
                onDeviceRemoved(deviceList.map { it.toDeviceInfo() })
            }

            override fun onUpdated(deviceList: List<SynergyDeviceInfo>) {
                onDeviceInfoChanged(deviceList.map { it.toDeviceInfo() })
            }

            override fun onRenamed(oldDeviceId: String, newDeviceId: String) {
                // no-op
            }
        }
        synergyManager().registerDeviceChangeListener(deviceChangeListener)
    }

    override fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>) {
        Logger2.forest.debugWithTag(
            "CoreOpDeviceAction", "notifyDeviceCenterState, isShow: $isShow, deviceIds: $deviceIds"
        )
        synergyManager().notifyDeviceCenterState(isShow, deviceIds)
    }

    override fun close() {
        Logger2.forest.infoWithTag(
            "CoreOpDeviceAction", "close"
        )
        synergyManager().close()
    }

    private fun logAndQueryDeviceList(deviceIds: List<String>) {
        Logger2.forest.infoWithTag(
            "CoreOpDeviceAction",
            "getDeviceList, deviceIds: " + deviceIds.map { AddressMasker.mask(it) }
        )
        synergyManager().getDeviceListById(deviceIds, null)
    }

    // Computers report their real state through the "rc_device_state" property,
    // which is combined with the reported connect state.
    private fun resolveRcState(synergyDeviceInfo: SynergyDeviceInfo): Int {
        // Only IMAC, MACBOOK and COMPUTER types combine the property; every other type returns the
        // reported connect state unchanged.
        if (synergyDeviceInfo.deviceType.toDeviceType() != DeviceType.IMAC
            && synergyDeviceInfo.deviceType.toDeviceType() != DeviceType.MACBOOK
            && synergyDeviceInfo.deviceType.toDeviceType() != DeviceType.COMPUTER
        ) {
            return synergyDeviceInfo.connectState
        }
        return try {
            // A missing property or a null value counts as 0, while a non-numeric value throws and
            // falls through to the catch below.
            val rcState = synergyDeviceInfo.properties?.firstOrNull {
                it.key == "rc_device_state"
            }?.value?.toInt() ?: 0
            val connectState = synergyDeviceInfo.connectState

            when {
                // If either value is 4 or more, the larger wins; otherwise the smaller does. For
                // example, rc 4 with connect 2 gives 4 (DISCONNECTED), rc 1 with connect 3 gives 1
                // (DISCOVERED), and an absent property with connect 2 gives 0 (UNDISCOVERED).
                rcState >= 4 || connectState >= 4 ->  rcState.coerceAtLeast(connectState)
                else -> rcState.coerceAtMost(connectState)
            }
        } catch (e: NumberFormatException) {
            Logger2.forest.warnWithTag("CoreOpDeviceAction", "rcState is Illegal!!!")
            // On an unparsable rc value, the reported connect state is used alone.
            synergyDeviceInfo.connectState
        }
    }

    /**
     * CONNECTED and COORDINATED count as connected; this decides whether battery values are kept
     * or zeroed.
     */
    fun ConnectState.isConnectedState() = when (this) {
        ConnectState.CONNECTED -> true
        ConnectState.COORDINATED -> true
        else -> false
    }

    /**
     * Adds DISCOVERED to the connected states; toDeviceInfo uses it for the online flag.
     */
    fun ConnectState.isAvailableState(): Boolean {
        return when (this) {
            ConnectState.COORDINATED,
            ConnectState.DISCOVERED,
            ConnectState.CONNECTED -> true
            else -> false
        }
    }

    /**
     * resolveRcState runs for online, connectState, the battery data and each battery TSL item;
     * every run reads the same fields, so all of them agree.
     */
    fun SynergyDeviceInfo.toDeviceInfo(): DeviceInfo = DeviceInfo(
        id = id,
        name = name,
        rawIcon = icon,
        icon = icon,
        productId = productId,
        modelId = modelId,
        online = resolveRcState(this).toConnectState().isAvailableState(),
        mac = mac,
        connectState = resolveRcState(this).toConnectState(),
        feature = 256,
        deviceStatusData = buildStatusData(),
        packageName = packageName,
        type = deviceType.toDeviceType(),
        source = SourceType.OP_SYNERGY,
        tslList = properties?.mapProperties(this)
    ).apply {
        // icon is replaced after construction because the converter needs the built DeviceInfo;
        // rawIcon keeps the manager's original value.
        icon = deviceIconConverter.getIconUri(this)
    }

    private fun SynergyDeviceInfo.buildStatusData(): DeviceInfo.DeviceStatusData = DeviceInfo.DeviceStatusData(
        batteryList = buildBatteryInfoList().filterNotNull(),
        synergyCoordinationType = coordinationState.toSynergyCoordinationState(),
        tvProtocolType = tvProtocolType.toTVProtocolType()
    )

    /**
     * Maps each property to a TSLItem with the same key; only the battery level is changed, to 0,
     * when the resolved state is not connected, matching buildBatteryInfoList.
     */
    fun List<DeviceProperty>.mapProperties(synergyDeviceInfo: SynergyDeviceInfo): List<TSLItem> {
        return map {
            TSLItem(
                id = it.key,
                value = when {
                    it.key == "batteryLevel_1280_1" && !resolveRcState(synergyDeviceInfo).toConnectState().isConnectedState() -> 0
                    else -> it.value
                }
            )
        }
    }

    /**
     * Builds at most one SINGLE battery from the battery-level and charging properties.
     */
    fun SynergyDeviceInfo.buildBatteryInfoList(): List<BatteryInfo?> {
        val batteryInfo1280 =
            properties?.firstOrNull { it.key == "batteryLevel_1280_1" }
        val chargeInfo1280 =
            properties?.firstOrNull { it.key == "batteryCharging_1280_2" }

        // For example, level "85" and charging "true" on a connected device give
        // BatteryInfo(SINGLE, 85, true); the same device not connected gives level 0 with no
        // charging value passed.
        val batteryInfo: BatteryInfo? = if (batteryInfo1280 != null) {
            when (resolveRcState(this).toConnectState().isConnectedState()) {
                false -> BatteryInfo(BatteryType.SINGLE, 0)
                else -> BatteryInfo(
                    BatteryType.SINGLE,
                    batteryInfo1280.value?.toIntOrNull() ?: 0,
                    chargeInfo1280?.value?.toBooleanStrictOrNull() ?: false
                )
            }
        } else {
            null
        }
        // Always a one-element list, whose element is null when the level property is absent.
        return listOf(batteryInfo)
    }

    fun DeviceInfo.toOpInfo(): SynergyDeviceInfo =
        SynergyDeviceInfo(id = id, name = name, icon = icon, modelId = modelId)
            .apply {
                // Null source fields are skipped, leaving SynergyDeviceInfo's own values in place
                // instead of overwriting them with null.
                this@toOpInfo.mac?.let { this.mac = it }
                this@toOpInfo.productId?.let { this.productId = it }
                this@toOpInfo.packageName?.let { this.packageName = it }
                this@toOpInfo.connectState?.let { this.connectState = it.toConnectStateCode() }
                // deviceType is always written, as -1 for types without a code.
                this.deviceType = this@toOpInfo.deviceType.toDeviceTypeCode()
            }

    /**
     * Not an exact inverse of toConnectState: DISCONNECTED is sent as 0 and would come back as
     * UNDISCOVERED.
     */
    fun ConnectState.toConnectStateCode(): Int = when (this) {
        ConnectState.DISCOVERED -> 1
        ConnectState.CONNECTED -> 2
        ConnectState.COORDINATED -> 3
        else -> 0
    }

    /**
     * Pairs match toDeviceTypeCode; any unlisted code becomes OTHER, which toDeviceTypeCode turns
     * into -1, so unknown codes do not survive a round trip.
     */
    fun Int.toDeviceType(): DeviceType {
        return when (this) {
            6 -> DeviceType.COMPUTER
            5 -> DeviceType.TV
            10 -> DeviceType.PAD
            8 -> DeviceType.PHONE
            16 -> DeviceType.IPHONE
            11 -> DeviceType.MACBOOK
            12 -> DeviceType.IMAC
            else -> DeviceType.OTHER
        }
    }

    fun DeviceType.toDeviceTypeCode(): Int {
        return when (this) {
            DeviceType.COMPUTER -> 6
            DeviceType.TV -> 5
            DeviceType.PAD -> 10
            DeviceType.PHONE -> 8
            DeviceType.MACBOOK -> 11
            DeviceType.IMAC -> 12
            DeviceType.IPHONE -> 16
            else -> -1
        }
    }

    fun Int.toConnectState(): ConnectState {
        return when (this) {
            1 -> ConnectState.DISCOVERED
            2 -> ConnectState.CONNECTED
            3 -> ConnectState.COORDINATED
            // Code 4 is also the threshold used by resolveRcState, where any value of 4 or more
            // wins over a lower one.
            4 -> ConnectState.DISCONNECTED
            else -> ConnectState.UNDISCOVERED
        }
    }

    /**
     * Codes 1 and 4, and any unlisted code, all map to O_NET.
     */
    fun Int.toTVProtocolType(): TVProtocolType{
        return when (this) {
            1 -> TVProtocolType.O_NET
            2 -> TVProtocolType.MIRACAST
            3 -> TVProtocolType.LE_LINK
            4 -> TVProtocolType.O_NET
            5 -> TVProtocolType.GOOGLE_CAST
            else -> TVProtocolType.O_NET
        }
    }

    /**
     * Only code 1 means CAST; every other value, including 0, gives DEFAULT.
     */
    fun Int.toSynergyCoordinationState(): SynergyCoordinationState {
        return when (this) {
            1 -> SynergyCoordinationState.CAST
            else -> SynergyCoordinationState.DEFAULT
        }
    }

    companion object
}
