/*
 * Keeps locally paired audio devices in step with a paired-device store and records bind outcomes.
 * Bind, unbind and invalidate requests arrive as Bundles that hold a JSON device. They are parsed
 * with Gson and passed to the use case, and the caller's thread blocks until a result code comes
 * back. Store change events, network changes and clock changes arrive through listener callbacks
 * registered in create and removed in release, and are handled on coroutines over the injected IO
 * dispatcher. Along the way the seamless audio switch system setting is turned on or off,
 * Bluetooth bonds are removed for devices deleted or invalidated remotely, and a disconnect
 * capsule is shown for each bond removed.
 */
package com.heytap.mydevices.core.paireddevice

import android.os.Bundle
import android.provider.Settings
import app.core.AddressMasker
import app.core.PairedDeviceStore
import app.core.BtProfileManager
import app.core.CapsuleAction
import app.core.CarStatusParser
import app.core.CardSettingsStore
import app.core.PairedDeviceManagerApi
import app.core.DeviceRegistry
import app.core.JsonUtils
import app.core.LinkageDispatcher
import app.core.Logger2
import app.core.PairedDeviceUsecase
import app.core.ResultFactory
import app.core.StringRes
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.BindDeviceBean
import com.heytap.mydevices.statistics.bean.UnbindDeviceBean
import com.heytap.mydevices.statistics.ports.PairedDeviceStatistics
import com.oplus.mydevices.domain.entities.event.ContentEvent
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.abs

/**
 * Acts as the API entry point and as listener for three sources: network state, time changes and
 * the paired-device store.
 */
class PairedDeviceManager(
    val pairedDeviceUsecase: PairedDeviceUsecase,
    val devicesManagerUsecase: DeviceRegistry,
    val timeReceiver: TimeReceiver,
    val btProfileManager: BtProfileManager,
    val linkageEventDispatcher: LinkageDispatcher,
    val multiProcessSp: CardSettingsStore,
    private val ioDispatcher: CoroutineDispatcher,
    private val capsuleAction: CapsuleAction,
) : PairedDeviceManagerApi, NetworkMonitorWrapper.NetworkStateListener,
    TimeReceiver.TimeListener, PairedDeviceStore.Listener {

    companion object {
        private const val TAG = "PairedDeviceManager"
        private const val KEY_PAIRED_DEVICE = "paired_device"
        private const val KEY_EVENT_ENTER_FROM = "event_enter_from"
        private const val SEAMLESS_AUDIO_SWITCH = "support_seamless_audio_switch"
        /**
         * Written into the system setting as an Int: 1 enables the switch and 0 disables it.
         */
        private const val SEAMLESS_AUDIO_SWITCH_VALUE_VALID = 1
        private const val SEAMLESS_AUDIO_SWITCH_VALUE_INVALID = 0
        private const val FROM_TYPE_UNBIND = "unbind"
        private const val FROM_TYPE_INVALIDATE_BOUND = "invalidateBound"
        /**
         * Stored boundStatus values: INVALID is set by onInvalidBoundStatus and makes an UPDATE
         * event remove bonds, while UNTIE is set before unbinding.
         */
        private const val BIND_STATUS_INVALID = 2
        private const val BIND_STATUS_UNTIE = 3
        /**
         * Returned as the result code when an unbind or invalidate names a device with no local
         * record.
         */
        private const val RESULT_NORMAL = 1
        private const val SP_NAME_COMMON = "my_device_COMMON"
        /**
         * Key of the last successful full sync time, read and written in the common store by
         * syncPairedDeviceIfNeed.
         */
        private const val KEY_SYN_PAIRED_DEVICE_STAMP = "syn_paired_device_stamp"

        // 8 小时
        private const val SYNC_INTERVAL_MILLIS = 28800000L
    }

    /**
     * Only the startup sync launched in create is kept here, so release cancels that one
     * coroutine.
     */
    private var job: Job? = null

    /**
     * Calls through this field use ?., so a null API drops the statistics event without failing
     * the callback.
     */
    private val pairedDeviceStatistics =
        Statistics.createApi(PairedDeviceStatistics::class.java)

    /**
     * Does nothing when the audio switch feature is off, so no listener is registered and no sync
     * runs; otherwise the listeners are registered before the sync starts.
     */
    override fun create() {
        Logger2.logger.infoWithTag(TAG, "create")
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return
        }
        pairedDeviceUsecase.addListener(this)
        NetworkMonitorWrapper.addListener(this)
        timeReceiver.addListener(this)

        // The sync runs in a fresh scope on the IO dispatcher, and create returns without waiting
        // for it.
        job = CoroutineScope(ioDispatcher).launch {
            syncPairedDeviceIfNeed()
        }
    }

    /**
     * Undoes create by unregistering the three listeners, then cancels the startup sync and clears
     * the reference so a later create starts a new one.
     */
    override fun release() {
        Logger2.logger.infoWithTag(TAG, "release")
        pairedDeviceUsecase.removeListener(this)
        NetworkMonitorWrapper.removeListener(this)
        timeReceiver.removeListener(this)
        job?.cancel()
        job = null
    }

    /**
     * 用于数据埋点，绑定结果接口
     */
    override fun onBindResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {
        Logger2.logger.infoWithTag(TAG, "onBindResult, code:$result")
        // Only the entry point and the result are sent, both as strings; the device itself is not
        // part of the event.
        pairedDeviceStatistics?.bindDevice(
            BindDeviceBean(
                enterFrom.toString(),
                result.toString(),
            ),
        )
    }

    /**
     * 用于数据埋点，解绑结果接口
     */
    override fun onUnbindResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {
        Logger2.logger.infoWithTag(TAG, "onUnbindResult, code:$result")
        // An unbind result turns the seamless audio switch setting off before the statistic is
        // recorded.
        setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_INVALID)
        pairedDeviceStatistics?.unbindDevice(
            UnbindDeviceBean(
                enterFrom.toString(),
                result.toString(),
                FROM_TYPE_UNBIND,
            ),
        )
    }

    /**
     * 用于数据埋点，无效绑定状态结果接口
     */
    override fun onInvalidateResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {
        Logger2.logger.infoWithTag(TAG, "onInvalidateBoundResult, code:$result")
        // Same handling as an unbind, but tagged invalidateBound so the two causes can be told
        // apart in the statistics.
        setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_INVALID)
        pairedDeviceStatistics?.unbindDevice(
            UnbindDeviceBean(
                enterFrom.toString(),
                result.toString(),
                FROM_TYPE_INVALIDATE_BOUND,
            ),
        )
    }

    /**
     * Dispatches on the event key. ADD and UPDATE turn the switch on, and DELETE removes bonds
     * only when fromRemote is true. UPDATE also removes bonds for devices whose stored status is
     * BIND_STATUS_INVALID. The work runs on a new IO coroutine so the callback returns at once;
     * any other key does nothing beyond the log line.
     */
    override fun onDeviceEvent(
        eventTypeKey: String,
        deviceIds: List<String>,
        fromRemote: Boolean,
    ) {
        Logger2.logger.debugWithTag(
            TAG,
            "onPairedDeviceChange, eventTypeKey = $eventTypeKey, deviceIds = $deviceIds, fromRemote = $fromRemote",
        )
        CoroutineScope(ioDispatcher).launch {
            if (eventTypeKey == ContentEvent.ADD.eventKey) {
                setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_VALID)
                // Each branch passes its own change code (1, 2 or 5) with the same id list to the
                // linkage dispatcher.
                linkageEventDispatcher.notifyBoundDeviceChange(1, deviceIds)
            } else if (eventTypeKey == ContentEvent.DELETE.eventKey) {
                // 解绑
                if (fromRemote) {
                    // 服务端触发的变更需要本地解绑，本地变化不需要更新
                    removeBond(deviceIds)
                }
                linkageEventDispatcher.notifyBoundDeviceChange(2, deviceIds)
            } else if (eventTypeKey == ContentEvent.UPDATE.eventKey) {
                // 更新
                setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_VALID)
                linkageEventDispatcher.notifyBoundDeviceChange(5, deviceIds)
                // 更新的数据如果是无效绑定，需要解绑
                val unpairedDeviceIds = mutableListOf<String>()
                // Each id is looked up again in the store, so an id with no local record gives
                // null and is not counted as invalid.
                deviceIds.forEach { deviceId ->
                    val findPairedDevice = pairedDeviceUsecase.findPairedDevice(deviceId)
                    if (findPairedDevice?.boundStatus == BIND_STATUS_INVALID) {
                        unpairedDeviceIds.add(deviceId)
                    }
                }
                Logger2.logger.debugWithTag(
                    TAG,
                    "onPairedDeviceChange, unpairedDeviceIds = $unpairedDeviceIds",
                )
                // Updates made locally only notify; bonds are removed only for server-side updates
                // that leave devices in the invalid state.
                if (unpairedDeviceIds.isNotEmpty() && fromRemote) {
                    // 服务端触发的变更需要本地更新
                    removeBond(unpairedDeviceIds)
                }
            }
        }
    }

    /**
     * Looks up each id in a registry snapshot keyed by myDeviceId and removes the Bluetooth bond
     * by MAC address. When removal succeeds it shows a disconnect capsule. Ids with no registry
     * entry or no MAC address are skipped, but the switch setting is still turned off once per id.
     * The return value is true in every case.
     */
    fun removeBond(deviceIds: List<String>): Boolean {
        // Built once per call; if two devices share a myDeviceId, associateBy keeps the last one.
        val deviceStatusMap = devicesManagerUsecase.getDevices().associateBy { it.myDeviceId }
        deviceIds.forEach { deviceId ->
            setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_INVALID)
            val device = deviceStatusMap[deviceId]
            val addr = device?.macAddress
            if (device != null && addr != null) {
                val remove: Boolean = btProfileManager.removeBond(addr)
                // The address is masked before logging, so the full MAC does not reach the log.
                Logger2.logger.infoWithTag(TAG, "${AddressMasker.mask(addr)} removeBond result:${remove}")
                if (remove) {
                    // The capsule is serialised to JSON on the calling thread, and only the show
                    // call moves onto a new IO coroutine.
                    val gson = JsonUtils.toJsonString(CapsuleInfo(
                        deviceId,
                        null,
                        addr,
                        device.devicePictureUrl,
                        device.deviceName,
                        BaseApplication.getStringRes(StringRes.capsule_disconnected),
                        CapsuleType.DISCONNECT,
                        CarStatusParser.parseVendorType(device),
                        device.batteryList,
                        1
                    ))

                    CoroutineScope(ioDispatcher).launch {
                        capsuleAction.showCapsule(gson)
                    }
                }
            }
        }
        return true
    }

    override fun onTimeChanged() {
        // 时间被修改后，网络可用时重新拉取已配对设备
        CoroutineScope(ioDispatcher).launch {
            if (NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context)) {
                pairedDeviceUsecase.refreshPairedDevices()
            }
        }
    }

    /**
     * Ignores the state it is given and asks the monitor again, so any change that leaves the
     * network available causes a refresh.
     */
    override fun onStateChanged(state: NetworkMonitorWrapper.NetworkType) {
        Logger2.logger.infoWithTag(TAG, "onStateChange")
        CoroutineScope(ioDispatcher).launch {
            if (NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context)) {
                pairedDeviceUsecase.refreshPairedDevices()
            }
        }
    }

    /**
     * Chooses between a light refresh and a full sync based on the stored stamp, and writes a new
     * stamp only when a full sync succeeds.
     */
    private suspend fun syncPairedDeviceIfNeed() {
        Logger2.logger.infoWithTag(TAG, "syncPairedDeviceIfNeed")
        val synPairedDeviceStamp =
            multiProcessSp.getLong(SP_NAME_COMMON, KEY_SYN_PAIRED_DEVICE_STAMP, 0L)
        val currentTimeMillis = System.currentTimeMillis()
        // abs makes the check work in both directions. Stamp 0 (never synced) gives a gap far
        // above 28800000, so a full sync runs. A stamp 2 hours ahead of a clock set back gives
        // 7200000, which is within the limit, so only a refresh runs.
        if (abs(currentTimeMillis - synPairedDeviceStamp) <= SYNC_INTERVAL_MILLIS) {
            pairedDeviceUsecase.refreshPairedDevices()
            return
        }
        val syncPairedDevices = pairedDeviceUsecase.syncPairedDevices()
        // On failure the old stamp stays, so the next create tries a full sync again.
        if (syncPairedDevices) {
            multiProcessSp.putLong(
                SP_NAME_COMMON,
                KEY_SYN_PAIRED_DEVICE_STAMP,
                System.currentTimeMillis(),
            )
        }
    }

    /**
     * Parses the device JSON, binds it through the use case and wraps the use case's result code.
     * It returns code 5 when the feature is off, and code 2 when the key is missing or the value
     * is blank or unparseable. The switch is turned on before parsing, so it stays on even when
     * the request then fails.
     */
    override fun onBindDevice(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.createResult(5)
        }
        Logger2.logger.infoWithTag(TAG, "on bind device")

        setSeamlessAudioSwitch(SEAMLESS_AUDIO_SWITCH_VALUE_VALID)
        val deviceGson = params.getString(KEY_PAIRED_DEVICE)
        if (deviceGson != null) {
            val pairedDevice = try {
                if (deviceGson.isBlank()) {
                    null
                } else {
                    // LONG_OR_DOUBLE makes untyped numbers inside the device, such as values in
                    // Object or Map fields, come back as Long when they are integral, rather than
                    // as Gson's default Double.
                    GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<PairedDevice>(deviceGson, BindDeviceTypeToken().type)
                }
            } catch (e: Exception) {
                // A parse failure is logged and handled like a blank string, which ends in code 2.
                Logger2.logger.errorThrowable(e)
                null
            }
            if (pairedDevice != null) {
                val enterFrom = params.getInt(KEY_EVENT_ENTER_FROM, 0)
                // runBlocking holds the calling thread until the suspend bind finishes, so the
                // returned Bundle carries the final result.
                val result = runBlocking {
                    pairedDeviceUsecase.bindDevice(pairedDevice, enterFrom)
                }
                return ResultFactory.createResult(result)
            }
        }
        return ResultFactory.createResult(2)
    }

    /**
     * Only the deviceId of the parsed device is used, and the stored record is what gets unbound.
     * If no local record exists, the call reports RESULT_NORMAL rather than an error. Unlike bind,
     * this method does not touch the switch setting itself.
     */
    override fun onUnbindDevice(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.createResult(5)
        }
        Logger2.logger.infoWithTag(TAG, "on unbind device")
        val deviceGson = params.getString(KEY_PAIRED_DEVICE)
        if (deviceGson != null) {
            val pairedDevice = try {
                if (deviceGson.isBlank()) {
                    null
                } else {
                    GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<PairedDevice>(deviceGson, UnbindDeviceTypeToken().type)
                }
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
            if (pairedDevice != null) {
                val enterFrom = params.getInt(KEY_EVENT_ENTER_FROM, 0)
                val result = runBlocking {
                    val deviceId = pairedDevice.deviceId
                    val localPairedDevice = pairedDeviceUsecase.findPairedDevice(deviceId)
                    if (localPairedDevice == null) {
                        Logger2.logger.warnWithTag(
                            TAG,
                            "local paired device is null",
                        )
                        // 本地设备找不到，认为基础正常状态
                        return@runBlocking RESULT_NORMAL
                    }
                    // The stored record is changed in place with the current time and
                    // BIND_STATUS_UNTIE before it is handed to unbindDevice.
                    localPairedDevice.timeStamp = System.currentTimeMillis()
                    localPairedDevice.boundStatus = BIND_STATUS_UNTIE
                    pairedDeviceUsecase.unbindDevice(localPairedDevice, enterFrom)
                }
                return ResultFactory.createResult(result)
            }
        }
        return ResultFactory.createResult(2)
    }

    /**
     * Follows the unbind path, but marks the stored record BIND_STATUS_INVALID and calls
     * updateBoundStatus, so the record is kept with an invalid status rather than unbound.
     */
    override fun onInvalidBoundStatus(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.createResult(5)
        }
        Logger2.logger.infoWithTag(TAG, "on invalidate bound status")
        val deviceGson = params.getString(KEY_PAIRED_DEVICE)
        if (deviceGson != null) {
            val pairedDevice = try {
                if (deviceGson.isBlank()) {
                    null
                } else {
                    GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<PairedDevice>(deviceGson, InvalidateBoundTypeToken().type)
                }
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            }
            if (pairedDevice != null) {
                val enterFrom = params.getInt(KEY_EVENT_ENTER_FROM, 0)
                val result = runBlocking {
                    val deviceId = pairedDevice.deviceId
                    val localPairedDevice = pairedDeviceUsecase.findPairedDevice(deviceId)
                    if (localPairedDevice == null) {
                        Logger2.logger.warnWithTag(
                            TAG,
                            "local paired device is null",
                        )
                        // 本地设备找不到，认为基础正常状态
                        return@runBlocking RESULT_NORMAL
                    }
                    Logger2.logger.warnWithTag(
                        TAG,
                        "onInvalidBoundStatus, set boundStatus invalid",
                    )
                    // The fresh timestamp goes with the status change, so the update carries the
                    // time the invalid state was set.
                    localPairedDevice.timeStamp = System.currentTimeMillis()
                    localPairedDevice.boundStatus = BIND_STATUS_INVALID
                    pairedDeviceUsecase.updateBoundStatus(localPairedDevice, enterFrom)
                }
                return ResultFactory.createResult(result)
            }
        }
        return ResultFactory.createResult(2)
    }

    /**
     * 更新共享可连接模式接口
     */
    private fun setSeamlessAudioSwitch(isEnable: Int) {
        // Returns early when the feature is off, so callers can call it without checking the
        // feature themselves.
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return
        }
        Logger2.logger.infoWithTag(TAG, "isSupportedMultiConnectLinkage")
        // Writing Settings.System needs permission to modify system settings. A SecurityException
        // is logged, the setting keeps its old value and the caller sees no error.
        try {
            Settings.System.putInt(
                BaseApplication.context.contentResolver,
                SEAMLESS_AUDIO_SWITCH,
                isEnable,
            )
        } catch (e: SecurityException) {
            Logger2.logger.errorWithTag(
                TAG,
                "saveSeamlessAudioSwitchSettings exception",
                e,
            )
        }
    }

    /**
     * All three tokens capture the same PairedDevice type, and each parse site uses its own
     * subclass.
     */
    class BindDeviceTypeToken : TypeToken<PairedDevice>()
    class UnbindDeviceTypeToken : TypeToken<PairedDevice>()
    class InvalidateBoundTypeToken : TypeToken<PairedDevice>()
}
