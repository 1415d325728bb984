/*
 * Connects the smart home platform to the app's device cards. It keeps an in-memory deviceList
 * built from the platform's device list, merges status and info changes into those DeviceInfo
 * objects, and sends each result as JSON to the UI side through callInnerIpc under keys such as
 * update_device or update_devices. create starts initSdk on workScope, which initializes the
 * platform action, registers change listeners and subscribes to account changes. Then, under
 * initLock, it sets initialized and deviceSyncPending and wakes any caller waiting in waitForInit.
 * Resume entry points call checkConditions first, then refetch the whole list when a sync is
 * pending or the long connection is down, and otherwise fetch statuses by id.
 */
package com.oplus.mydevices.smarthome

import app.core.AccountManagerApi
import app.core.AddressMasker
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.SmartHomeManagerApi
import app.core.DebugFlags
import app.core.toErrorCode
import app.core.JsonUtils
import app.core.Logger2
import app.core.SmartHomeActionApi
import app.core.SmartHomeStatistics
import app.core.StringRes
import app.core.UiIpcManager
import app.core.DeviceMapper
import android.content.Context
import android.os.Bundle
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SmartHomeManager(
    private val context: Context,
    private val accountManager: AccountManagerApi,
    private val innerIpcManager: UiIpcManager,
    internal val smartHomeAction: SmartHomeActionApi,
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val deviceAppConfigManager: DeviceAppConfigManagerApi,
    internal val workScope: CoroutineScope,
) : SmartHomeManagerApi {
    /**
     * Statistics helper that receives bind, click, device-count and card-display events; its last
     * scan times are set up once in init below.
     */
    private val smartHomeSdk = SmartHomeStatistics()
    /**
     * Monitor shared by initSdk and waitForInit; resume paths wait on it until initialization
     * finishes or the timeout passes.
     */
    private val initLock = Object()

    // Last request time per device id, used to throttle repeated status requests.
    private val lastFilterTimes = ConcurrentHashMap<String, Long>()
    /**
     * Maps a device id to a callback that cancels the unbind verification job and reports success
     * to the unbind caller; removeDevice runs and drops the entry, whether the removal comes from
     * verification or from an unbind notification.
     */
    internal val pendingUnbindJobs = ConcurrentHashMap<String, () -> Unit>()

    init {
        smartHomeSdk.initLastScanTimes()
    }

    /**
     * Reassigned as a whole list by fetchDeviceList and ensureDeviceListShouldUpdate, while
     * listeners and status handlers change the DeviceInfo objects inside it in place; volatile so
     * other threads see the newest list reference.
     */
    @Volatile
    var deviceList: List<DeviceInfo> = listOf()

    /**
     * Holds the result of smartHomeAction.init once initSdk applies it; waitForInit returns at
     * once when it is true.
     */
    @Volatile
    private var initialized = false

    /**
     * Set to true after init, when the smart home app is missing and when a logged-out account is
     * seen; within this class only a successful fetchDeviceList clears it.
     */
    @Volatile
    private var deviceSyncPending = false

    override fun create() {
        Logger2.logger.infoWithTag(TAG, "smart home create()")
        // initData does its work on workScope, so create returns without waiting for the platform.
        initData()
    }

    override fun pauseCards(devices: List<Device>) {
        // Pausing only logs; the device list, throttle times and connections stay as they are.
        Logger2.logger.infoWithTag(TAG, "pause cards")
    }

    override fun resumeCards(devices: List<Device>, location: String) {
        checkSmartHomeSupport()
        if (!checkConditions()) {
            return
        }
        var deviceIdList = CardsUtils.getSmartHomeDeviceIds(devices)
        // Drops ids requested within the last 500 ms, so a card resumed twice in quick succession
        // is fetched once.
        deviceIdList = filterRecentlyRequestedIds(deviceIdList)
        if (DebugFlags.isDebugMode()) {
            Logger2.logger.debugWithTag(
                TAG,
                "resume cards: $deviceIdList, should update device: $deviceSyncPending, " +
                        "long connection connected? ${smartHomeAction.isLongConnected()}, " +
                        "current device size: ${deviceList.size}, location: $location"
            )
        }
        // The login check runs in a launched coroutine, so any deviceSyncPending it sets can
        // arrive after the decision below has been made and then affects the next resume.
        checkAccountLogin(location)
        // A full list fetch also requests statuses for every listed device, so the by-id path is
        // used only when the list is current and the long connection is up; if the throttle
        // removed every id, nothing is requested.
        if (deviceSyncPending || !smartHomeAction.isLongConnected()) {
            fetchDeviceList(true, location)
        } else {
            if (deviceIdList.isNotEmpty()) {
                fetchDeviceStatusByIds(deviceIdList, true, location)
            }
        }
    }

    override fun onPanelResume(deviceIds: List<String>, host: String) {
        Logger2.logger.debugWithTag(TAG, "onPanelResume")
        checkSmartHomeSupport()
        if (!checkConditions()) {
            return
        }
        // Same decision as resumeCards, but panel ids are not throttled and no account check runs.
        if ((deviceSyncPending || !smartHomeAction.isLongConnected())
        ) {
            fetchDeviceList(true, host)
        } else {
            if (deviceIds.isNotEmpty()) {
                fetchDeviceStatusByIds(deviceIds, true, host)
            }
        }
    }

    override fun onPanelPause(host: String) {
        Logger2.logger.debugWithTag(TAG, "onPanelPause")
    }

    override fun ctrlDevice(
        deviceId: String,
        productId: String,
        code: String,
        inputCode: Int,
        value: Any
    ) {
        checkSmartHomeSupport()
        // Whatever code the callback reports is handed to onErrorCallback on workScope, which sets
        // the device's systemTimeError from that code and republishes it.
        smartHomeAction.requestCtrlDevice(
            deviceId,
            productId,
            code,
            inputCode,
            value
        ) { errorCode, _ ->
            workScope.launch {
                onErrorCallback(listOf(deviceId), errorCode)
            }
        }
    }

    override fun bindDevice(device: Device, location: String) {
        Logger2.logger.debugWithTag(TAG, "bindDevice")
        checkSmartHomeSupport()
        smartHomeSdk.bindDevice(device, location)
    }

    override fun unbindDevice(
        device: Device,
        onStart: () -> Unit,
        onError: (Int, String?) -> Unit,
        onSuccess: () -> Unit
    ) {
        Logger2.logger.debugWithTag(TAG, "unbindDevice")
        checkSmartHomeSupport()
        // 20001: network unavailable, 20006: system time out of sync
        if (!NetworkMonitorWrapper.isNetworkAvailable(context)) {
            val errorCode = 20001
            onError(errorCode, context.getString(StringRes.networkUnavailable))
            return
        }
        // Only a DeviceInfo carries systemTimeError, set by onFetchDeviceListError or
        // onErrorCallback after a 412; other Device types skip this check.
        if ((device as? DeviceInfo)?.systemTimeError == true) {
            val errorCode = 20006
            onError(errorCode, context.getString(StringRes.systemTimeError))
            return
        }
        smartHomeAction.unbindDevice(
            device = device,
            onStart = { onStart() },
            onError = { code, _ ->
                val errorCode = code.toErrorCode()
                val tips = when (errorCode) {
                    // Platform codes pass through toErrorCode; only these two codes get a
                    // localized message, and any other code reaches the caller with an empty
                    // string.
                    20001 -> context.getString(StringRes.networkUnavailable)
                    20006 -> context.getString(
                        StringRes.systemTimeError
                    )

                    else -> ""
                }
                onError(errorCode, tips)
            },
            onSuccess = {
                Logger2.logger.debugWithTag(TAG, "unbindDevice onSuccess")
                val unbindJob = workScope.launch {
                    // Platform success does not yet mean the device has left the list, so the list
                    // is polled; if it is gone, removeDevice runs the stored callback, which is
                    // what finally calls onSuccess.
                    if (isUnbindSuccessAfterDelay(device)) {
                        removeDevice(device.myDeviceId)
                    } else {
                        // Verification failed: the stored callback is dropped so a later unbind
                        // notification cannot report success, then -1 goes to onError.
                        pendingUnbindJobs.remove(device.myDeviceId)
                        onError(-1, "")
                    }
                }
                pendingUnbindJobs[device.myDeviceId] = {
                    unbindJob.cancel()
                    onSuccess()
                }
            }
        )
    }

    override fun openUri(uri: String, location: String) {
        checkSmartHomeSupport()
        smartHomeAction.jump(uri, location)
    }

    override fun checkDeviceCount(type: Int, location: String): Boolean {
        // Returns false without asking the statistics helper when the smart home app is not a
        // configured device app.
        if (!isSmartHomeSupported()) {
            return false
        }
        return smartHomeSdk.observeDeviceCount(type, location)
    }

    override fun release() {
        Logger2.logger.debugWithTag(TAG, "release")
        // Connections are released before the scope is cancelled; a throw from either is logged
        // rather than passed on.
        try {
            releaseConnections()
            workScope.coroutineContext.cancel()
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag(TAG, "disconnected and release error!", e)
        }
    }

    override fun clickDevice(
        device: Device,
        clickType: String,
        cardLocation: String,
        clickDetails: String,
        popupState: String?
    ) {
        checkSmartHomeSupport()
        // Forwards the click to the statistics helper unchanged.
        smartHomeSdk.clickDevice(
            device,
            clickType,
            cardLocation,
            clickDetails,
            popupState
        )
    }

    private fun initData() {
        Logger2.logger.debugWithTag(TAG, "init data")
        // checkConditions may hold this coroutine for up to initSnapshotTime in waitForInit until
        // initSdk's launched setup signals initLock; errors are only logged.
        workScope.launch {
            try {
                initSdk()
                if (checkConditions()) {
                    // isResume false makes onStatusSuccess send one update_device call per device
                    // instead of a single batch.
                    fetchDeviceList(false, "3")
                }
            } catch (e: Throwable) {
                Logger2.logger.errorWithTag(TAG, "init data error", e)
            }
        }
    }

    fun initSdk() {
        // The init result is kept locally and applied only after setupAccountStatus finishes,
        // while listeners are registered at once, so change events can arrive before initialized
        // is set.
        val initState = smartHomeAction.init()
        addDeviceChangedListener()
        workScope.launch {
            setupAccountStatus()
            // The flags are set under initLock so waitForInit sees them before notifyAll wakes it.
            // setDeviceSyncPending(true) makes the first resume fetch the full list.
            synchronized(initLock) {
                setInitialized(initState)
                setDeviceSyncPending(true)
                initLock.notifyAll()
            }
        }
    }

    fun addDeviceChangedListener(): Boolean {
        // Registers three callbacks: property changes update one device's TSL values, info changes
        // patch one field, and bind or unbind events refetch the list or remove devices; returns
        // false if registration throws.
        try {
            smartHomeAction.addDevicesChangedListener(
                statusChangedListener = { deviceId: String, properties: List<MyDeviceStatusBeanNew.MyDevicePropertyNew>? ->
                    Logger2.logger.infoWithTag(
                        TAG,
                        "on device status changed. ${JsonUtils.toJson(properties)}"
                    )
                    if (properties == null) return@addDevicesChangedListener
                    ensureDeviceListShouldUpdate(listOf(deviceId))
                    updateDeviceStatus(deviceId, properties)
                },
                deviceInfoChangedListener = { deviceId, type, data ->
                    val deviceInfo = deviceList.firstOrNull { device ->
                        deviceId == device.myDeviceId
                    }
                    Logger2.logger.debugWithTag(
                        TAG,
                        "addDeviceChangedListener: deviceId=$deviceId,type=$type,data=${
                            AddressMasker.mask(data.toString())
                        }"
                    )
                    when (type) {
                        // Each type patches one field of the matching object inside deviceList; an
                        // unrecognized type changes nothing, yet the device is still republished
                        // below.
                        TYPE_NICKNAME -> {
                            deviceInfo?.name = data as String
                        }

                        TYPE_ROOM_NAME -> {
                            deviceInfo?.roomName = data.toString()
                        }

                        TYPE_APPROVAL -> {
                            deviceInfo?.authState = data as Boolean
                        }

                        TYPE_ONLINE -> {
                            deviceInfo?.online = data as Boolean
                        }
                    }
                    val json = JsonUtils.toJson(deviceInfo) ?: ""
                    callInnerIpc(ipcFuncUpdDeviceKey, json)
                },
                deviceNumChangedListener = { mids, type, data ->
                    Logger2.logger.infoWithTag(
                        TAG,
                        "on device info changed. type: $type, deviceIds: $mids, data: $data"
                    )
                    if (type == TYPE_UNBIND) {
                        // Removes each listed id locally, which also completes any unbind waiting
                        // in pendingUnbindJobs.
                        mids.forEach { mid ->
                            removeDevice(mid)
                        }
                    } else if (type == TYPE_BIND) {
                        // A bind brings in a device deviceList does not have yet, so the whole
                        // list is refetched.
                        fetchDeviceList(false, location = "3")
                    }
                }
            )
            return true
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag(TAG, "device listener change error!", e)
            return false
        }
    }

    fun fetchDeviceList(isResume: Boolean, location: String) {
        checkSmartHomeSupport()
        try {
            Logger2.logger.debugWithTag(TAG, "fetchDeviceList, isResume?: $isResume")
            // On success the new list replaces deviceList, the pending flag is cleared and
            // statuses are requested for every device, so a list fetch ends in a status push;
            // platform errors go to onFetchDeviceListError on workScope.
            smartHomeAction.fetchDeviceList(
                { devices ->
                    deviceList = devices.map { DeviceMapper.toDeviceInfoFromInfoBean(it) }
                    setDeviceSyncPending(false)
                    fetchDeviceStatusByIds(deviceList.map { it.myDeviceId }, isResume, location)
                }, { code, msg ->
                    Logger2.logger.warnWithTag(
                        TAG, "fetchDeviceList: onError code=$code, msg=$msg"
                    )
                    workScope.launch {
                        onFetchDeviceListError(code)
                    }
                }
            )
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag(
                TAG,
                "fetchDeviceList fetch device error!",
                e
            )
        }
    }

    fun fetchDeviceStatusByIds(
        ids: List<String>,
        isResume: Boolean,
        location: String
    ) {
        checkSmartHomeSupport()
        // An empty id list returns here, before any coroutine is launched or platform call is
        // made.
        if (ids.isEmpty()) {
            Logger2.logger.warnWithTag(TAG, "current device id list is empty.")
            return
        }
        Logger2.logger.debugWithTag(TAG, "fetchDeviceStatusByIds, ids: $ids")
        workScope.launch {
            // Refreshes deviceList first when any id is unknown, so onStatusSuccess can find every
            // device it is asked about.
            ensureDeviceListShouldUpdate(ids)
            // The second callback passes an empty status list, which makes onStatusSuccess restore
            // every requested device from the repository cache; the error callback only logs and
            // nothing is published.
            smartHomeAction.getDeviceStatus(
                ids,
                { statusList -> onStatusSuccess(ids, statusList, true, location, isResume) },
                { onStatusSuccess(ids, emptyList(), true, location, isResume) },
                { code, msg ->
                    Logger2.logger.warnWithTag(TAG, "fetchDeviceStatusByIds: onError code=$code, msg=$msg")
                }
            )
        }
    }

    /**
     * Only 412 is handled: every stored smart home device from the repository gets systemTimeError
     * set and is republished; any other code returns without changes.
     */
    internal suspend fun onFetchDeviceListError(errorCode: Int) {
        Logger2.logger.debugWithTag(TAG, "onFetchDeviceListError")
        // 412: system time is invalid
        if (errorCode != 412) {
            return
        }
        val tmpList = devicesRepositoryUsecase.getAllDevices()
            .filter { it.isSupportSmartHomeDevice }
        tmpList.forEach { device ->
            val deviceInfo = device as DeviceInfo
            deviceInfo.systemTimeError = true
            val json = JsonUtils.toJson(deviceInfo) ?: return@forEach
            callInnerIpc(ipcFuncUpdDeviceKey, json)
        }
    }

    /**
     * Clearing the throttle time lets a device rebound under the same id be requested at once; the
     * pending unbind callback runs before the UI is told to remove the card, and deviceList itself
     * is left as it is.
     */
    private suspend fun removeDevice(deviceId: String) {
        lastFilterTimes.remove(deviceId)
        pendingUnbindJobs[deviceId]?.let { job ->
            pendingUnbindJobs.remove(deviceId)
            job.invoke()
        }
        callInnerIpc(ipcFuncRemoveDeviceKey, deviceId)
    }

    internal suspend fun clearDevices() {
        // Resets every throttle time and asks the UI to drop all cards, with an empty string as
        // the value.
        lastFilterTimes.clear()
        callInnerIpc(ipcFuncClearDevicesKey, "")
    }

    suspend fun updateDeviceStatus(
        deviceId: String,
        statusList: List<MyDeviceStatusBeanNew.MyDevicePropertyNew>
    ) {
        Logger2.logger.debugWithTag(TAG, "update status info: $statusList")
        val device = deviceList.find { device -> deviceId == device.myDeviceId }
        // Works on a copy of the list but updates existing TSLItem objects in place; e.g. items
        // a=1,b=2 with changes b=5,c=7 become a=1,b=5,c=7.
        val tslList = device?.tslList?.toMutableList() ?: mutableListOf()
        statusList.forEach {
            val status = tslList.find { status -> it.code == status.id }
            if (status == null) {
                tslList.add(TSLItem(id = it.code, value = it.value))
            } else {
                status.value = it.value
            }
        }
        device?.tslList = tslList
        // A device missing from deviceList is not published.
        if (device != null) {
            val json = JsonUtils.toJson(device) ?: ""
            callInnerIpc(ipcFuncUpdDeviceKey, json)
        }
    }

    suspend fun callInnerIpc(key: String, value: String, extra: Bundle? = null): Any? {
        // Every UI update uses this single channel name plus a function key and a string value; no
        // caller in this class uses the return value.
        return this.innerIpcManager.remoteRequest(ipcName, key, value, extra)
    }

    /**
     * Devices that answered are refreshed from their status with systemTimeError cleared;
     * requested devices that did not answer but are in deviceList fall back to the repository's
     * last saved status. E.g. requesting A,B,C with replies for A and C refreshes A and C and
     * restores B from cache.
     */
    internal suspend fun onStatusSuccess(
        requestIds: List<String>,
        list: List<MyDeviceStatusBeanNew>,
        isScanNotify: Boolean,
        location: String,
        isResume: Boolean = false
    ) {
        val statusList = list.toList()
        val devices = statusList.mapNotNull { status ->
            Logger2.logger.debugWithTag(
                TAG, "onStatusSuccess: status=${JsonUtils.toJson(status)}"
            )
            val device = deviceList.find { device -> status.deviceId == device.myDeviceId }
            device?.apply {
                online = DeviceMapper.isOnlineAndApproved(status)
                connectState = DeviceMapper.toConnectState(status)
                authState = status.isApproval
                tslList = DeviceMapper.toPropertyItems(status)
                eventMessage = DeviceMapper.toEventMessage(status)
                systemTimeError = false
            }
            device
        }.toMutableList()
        val successIds = statusList.map { it.deviceId }.toSet()
        // List minus set keeps the order of requestIds.
        val notResponseIds = requestIds - successIds
        Logger2.logger.debugWithTag(TAG, "notResponseIds=$notResponseIds")
        notResponseIds.forEach { mid ->
            val device = deviceList.find { device -> mid == device.myDeviceId }
            device?.let { deviceInfo -> devices.add(getDeviceStatusFromCache(deviceInfo)) }
        }
        if (DebugFlags.isDebugMode()) {
            Logger2.logger.debugWithTag(
                TAG, "device input:, device status list: $devices",
            )
        }
        val jsonList = devices.mapNotNull { JsonUtils.toJson(it) }
        // A resume sends the list of per-device JSON strings as one serialized batch under
        // update_devices; otherwise each device goes out separately under update_device.
        if (isResume) {
            JsonUtils.toJson(jsonList)?.let { json ->
                callInnerIpc(ipcFuncUpdDevicesKey, json)
            }
        } else {
            jsonList.forEach { json ->
                callInnerIpc(ipcFuncUpdDeviceKey, json)
            }
        }
        // fetchDeviceStatusByIds always passes true, so every status reply it triggers is reported
        // as a card display.
        if (isScanNotify) {
            smartHomeSdk.cardDisplay(location, devices)
        }
    }

    private fun checkConditions(): Boolean {
        Logger2.logger.debugWithTag(TAG, "checkConditions")
        // A missing app sets the pending flag so the first resume after installation fetches the
        // full list.
        if (!checkSmartHomeInstalled()) {
            setDeviceSyncPending(true)
            return false
        }
        // Runs on the caller's thread and may block it for up to initSnapshotTime.
        waitForInit()
        return true
    }

    private fun checkSmartHomeInstalled(): Boolean {
        val isSmartHomeInstalled = smartHomeAction.isSmarthomeAppInstalled()
        if (!isSmartHomeInstalled) {
            Logger2.logger.debugWithTag(TAG, "smart home is not installed, cleared if need.")
            // Clearing is launched on workScope, so the false result returns before the cards are
            // cleared.
            workScope.launch {
                clearDevices()
            }
        }
        return isSmartHomeInstalled
    }

    private fun waitForInit() {
        // The volatile read skips the lock once init has finished.
        if (initialized) {
            return
        }
        synchronized(initLock) {
            try {
                // Rechecked under the lock so a notifyAll that already happened is not waited for;
                // a timeout returns silently and callers go on uninitialized.
                if (!initialized) {
                    initLock.wait(initSnapshotTime)
                }
            } catch (_: Exception) {
                Logger2.logger.errorMessageWithTag(TAG, "wait init error")
            }
        }
    }

    internal suspend fun setupAccountStatus() {
        // A logged-out state is only logged; the account listener is registered either way.
        if (!accountManager.isLogin()) {
            Logger2.logger.warnWithTag(TAG, "setupAccountStatus(), not login.")
        }
        accountManager.addAccountStatusListener(SetupAccountStatusCallback(this), false)
    }

    private fun checkAccountLogin(location: String) {
        workScope.launch {
            val isLogin = accountManager.isLogin()
            Logger2.logger.debugWithTag(TAG, "current login status: $isLogin")
            // When logged out, the token refresh gets true only for location "3", a full resync is
            // marked pending, and all cards are cleared if the refresh fails.
            if (!isLogin) {
                val loginSuccess = accountManager.refreshToken(
                    location == "3"
                )
                setDeviceSyncPending(true)
                if (!loginSuccess) {
                    Logger2.logger.infoWithTag(TAG, "refresh failed, and clear device if need.")
                    clearDevices()
                }
            }
        }
    }

    private fun checkSmartHomeSupport() {
        Logger2.logger.debugWithTag(TAG, "isSupportSmartHome")
        deviceAppConfigManager.hasDeviceApp(SMART_HOME_PN)
    }

    fun isSmartHomeSupported(): Boolean {
        Logger2.logger.debugWithTag(TAG, "isSupportSmartHomeWithResult")
        // Same query as checkSmartHomeSupport, but the answer is returned.
        return deviceAppConfigManager.hasDeviceApp(SMART_HOME_PN)
    }

    internal fun releaseConnections() {
        checkSmartHomeSupport()
        try {
            // Unsubscribes before disconnecting; a throw from either is logged, and release still
            // goes on to cancel the scope.
            smartHomeAction.unsubscribeAll()
            smartHomeAction.disconnectAndRelease()
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag(TAG, "release error!", e)
        }
    }

    internal suspend fun getDeviceStatusFromCache(device: DeviceInfo): DeviceInfo {
        val deviceId = device.myDeviceId
        // The stored status fields are copied onto the object passed in, which is changed and
        // returned; without a repository record the device comes back as it was.
        val oldDevice = devicesRepositoryUsecase.getDevice(deviceId) as DeviceInfo?
        if (oldDevice != null) {
            device.online = oldDevice.online
            device.connectState = oldDevice.connectState
            device.authState = oldDevice.authState
            device.tslList = oldDevice.tslList
            device.eventMessage = oldDevice.eventMessage
            device.systemTimeError = false
            Logger2.logger.debugWithTag(TAG, "$deviceId apply old device status")
        }
        return device
    }

    fun setInitialized(isInitialized: Boolean) {
        // In this class it is set only inside initSdk's locked block, so waitForInit sees it
        // together with notifyAll.
        initialized = isInitialized
    }

    /**
     * True makes the next resumeCards or
     * onPanelResume fetch the full device list instead of statuses by id. fetchDeviceList clears
     * it after a successful list.
     */
    fun setDeviceSyncPending(pending: Boolean) {
        deviceSyncPending = pending
    }

    private suspend fun ensureDeviceListShouldUpdate(deviceIdList: List<String>) {
        // Reloads deviceList directly from the platform when any id is unknown or the list is
        // empty; a failed reload keeps the old list.
        val shouldUpdate = hasMissingDevice(deviceList, deviceIdList)
        if (shouldUpdate) {
            try {
                val data = smartHomeAction.getDeviceList()
                deviceList = data.map { DeviceMapper.toDeviceInfoFromInfoBean(it) }
            } catch (e: Exception) {
                Logger2.logger.errorWithTag(TAG, "get device error!", e)
            }
        }
    }

    fun hasMissingDevice(deviceList: List<DeviceInfo>, deviceIdList: List<String>): Boolean {
        // E.g. list [A,B] with ids [A,C] gives true because C is missing; an empty deviceList
        // gives true even for an empty id list.
        if (deviceList.isEmpty()) {
            return true
        }
        return deviceIdList.any { requestId -> deviceList.find { device -> requestId == device.myDeviceId } == null }
    }

    private fun filterRecentlyRequestedIds(deviceIds: List<String>): List<String> {
        Logger2.logger.debugWithTag(TAG, "Before filter deviceIds:$deviceIds")
        val allowedIds = mutableListOf<String>()
        deviceIds.forEach {
            val deviceId = it
            val lastRequestTime = lastFilterTimes[deviceId]

            // An id passes when never requested or last passed more than 500 ms ago, and only
            // passing stores a new time: requests at t=1000, 1300 and 1600 pass, drop and pass.
            // abs also lets an id through when the clock moves back by more than 500 ms.
            if (lastRequestTime == null || (abs(System.currentTimeMillis() - lastRequestTime) > 500L)) {
                allowedIds.add(deviceId)
                lastFilterTimes[deviceId] = System.currentTimeMillis()
            }
        }
        return allowedIds
    }

    internal suspend fun isUnbindSuccessAfterDelay(device: Device): Boolean {
        Logger2.logger.debugWithTag(TAG, "isUnbindSuccessAfterDelay")
        // Waits before each check, so with two tries two seconds apart it answers true after about
        // 2 or 4 seconds, or false after about 4.
        repeat(LONG_CONNECTION_MAX_COUNT) {
            delay(LONG_CONNECTION_DELAY)
            val deviceData = smartHomeAction.getDeviceList()
            if (deviceData.find { it.deviceId == device.myDeviceId } == null) {
                return true
            }
        }
        return false
    }

    internal suspend fun onErrorCallback(deviceIds: List<String>, errorCode: Int) {
        // For each known id, systemTimeError becomes true for 412 and false for any other code,
        // and the device is republished; unknown ids are skipped.
        var matchedDeviceInfos = mutableListOf<DeviceInfo>()
        deviceIds.forEach { id ->
            val currentDevice = deviceList.find { id == it.myDeviceId }
            currentDevice?.apply {
                // 412: system time is invalid
                this.systemTimeError = errorCode == 412
                matchedDeviceInfos.add(this)
            }
        }
        matchedDeviceInfos.mapNotNull { JsonUtils.toJson(it) }.forEach { json ->
            callInnerIpc(ipcFuncUpdDeviceKey, json)
        }
    }

    /**
     * Holds the timings for unbind verification and the init wait, the event type strings matched
     * by the change listeners, and the IPC function keys sent through callInnerIpc.
     */
    companion object DeviceKey {
        private const val TAG = "SmartHomeManager"
        private const val LONG_CONNECTION_DELAY = 2000L
        private const val LONG_CONNECTION_MAX_COUNT = 2
        private const val initSnapshotTime = 2000L
        private const val ipcName = "smart_home_manage"
        private const val SMART_HOME_PN = "com.heytap.smarthome"
        private const val TYPE_NICKNAME = "name"
        private const val TYPE_ROOM_NAME = "roomName"
        private const val TYPE_APPROVAL = "approval"
        private const val TYPE_ONLINE = "online"
        private const val TYPE_UNBIND = "device-unbind"
        private const val TYPE_BIND = "device-bind"
        const val ipcFuncUpdDeviceKey = "update_device"
        const val ipcFuncUpdDevicesKey = "update_devices"
        const val ipcFuncRemoveDeviceKey = "remove_device"
        const val ipcFuncClearDevicesKey = "devices_clear"
    }

}
