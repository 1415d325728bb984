/*
 * Connects the smart home SDK behind smartHomeAction to the device cards: it keeps a cached device
 * list, fetches device lists and statuses, and pushes the results to the card side as named IPC
 * requests through sendRequest. create() starts SDK init in workScope; initSdk registers the
 * device-change and account listeners and then wakes threads blocked in waitForSdkInit through the
 * shared lock. Resume calls pass checkConditions, then do a full list fetch when deviceListFetched
 * is true or the long connection is down, and a status fetch for specific ids otherwise.
 * deviceListFetched works as a "full refresh due" flag: init, login, logout and failed checks set
 * it, and the list callback in fetchDeviceList clears it. State shared between coroutines and SDK
 * callbacks lives in volatile fields and a ConcurrentHashMap of request times.
 */
package com.oplus.mydevices.smarthome

import android.os.Bundle
import app.core.AccountStatusListener
import app.core.AccountManagerApi
import app.core.AddressMasker
import app.core.CollectionUtils
import app.core.DebugFlags
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.SmartHomeManagerApi
import app.core.DeviceMapper
import app.core.JsonUtils
import app.core.Logger2
import kotlinx.coroutines.cancel
import app.core.SmarthomeAction
import app.core.SmartHomeStatistics
import app.core.UiIpcManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.util.concurrent.ConcurrentHashMap

class SmarthomeManagerCompat(
    private val accountManager: AccountManagerApi,
    private val innerIpcManager: UiIpcManager,
    private val smartHomeAction: SmarthomeAction,
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val deviceAppConfigManager: DeviceAppConfigManagerApi,
    private val workScope: CoroutineScope
) : SmartHomeManagerApi {

    /**
     * Global lock for sdk init
     */
    private val lock = java.lang.Object()

    /**
     * Device id to the wall-clock millis of its last status request, read and written by
     * filterRecentDeviceIds and emptied by clearDevices or per id by removeDevice.
     */
    private val deviceRequestTimes = ConcurrentHashMap<String, Long>()

    /**
     * True means the next resume must fetch the whole list instead of statuses by id; only the
     * list callback in fetchDeviceList sets it back to false.
     */
    @Volatile
    var deviceListFetched = false

    /**
     * Result of smartHomeAction.initSdk(), published under lock together with sdkInitDone.
     */
    @Volatile
    var sdkInitialized = false

    /**
     * True once the init attempt has finished, whether or not it succeeded; waitForSdkInit stops
     * waiting on it.
     */
    @Volatile
    private var sdkInitDone = false

    /**
     * Cached smart home device list.
     */
    @Volatile
    var deviceList: List<MyDeviceListBean> = CollectionUtils.emptyList()

    /**
     * Handle smart home devices logic.
     */
    var cardHandler = SmartHomeStatistics()

    /**
     * Returns false without asking cardHandler when the app config manager does not report the
     * smart home app.
     */
    override fun checkDeviceCount(cardType: Int, location: String): Boolean {
        if (!isSmartHomeInstalled()) return false
        return cardHandler.observeDeviceCount(cardType, location)
    }

    override fun ctrlDevice(deviceId: String, productId: String, code: String, type: Int, value: Any) {
        Logger2.debugWithTag(TAG, "ctrlDevice: not support method")
    }

    override fun openUri(uri: String, location: String) {
        Logger2.debugWithTag(TAG, "jumpPage: not support method")
    }

    override fun bindDevice(device: Device, location: String) {
        Logger2.debugWithTag(TAG, "bindDevice")
        checkSmartHomeSupport()
        cardHandler.bindDevice(device, location)
    }

    override fun unbindDevice(
        device: Device,
        onStart: () -> Unit,
        onError: (Int, String?) -> Unit,
        onSuccess: () -> Unit
    ) {
        Logger2.debugWithTag(TAG, "unbindDevice")
    }

    /**
     * Release the smart home connection and cancel the work scope.
     */
    override fun release() {
        // Both steps share one try, so a throw from disconnecting skips the cancel of workScope
        // and is only logged.
        try {
            disconnectSmartHome()
            workScope.coroutineContext.cancel()
        } catch (e: Throwable) {
            Logger2.errorWithTag(
                TAG,
                "disconnected and release error!", e
            )
        }
    }


    /**
     * Check if account is login.
     *
     * @param location the card location that request devices.
     */
    private fun checkAccountLogin(location: String) {
        workScope.launch {
            val login = accountManager.isLogin()
            Logger2.debugWithTag(
                TAG,
                "current login status: $login"
            )
            if (login) return@launch
            // The refresh is told whether the location equals "3". The flag is set whatever the
            // result, so the next resume does a full list fetch; a failed refresh also empties the
            // cards.
            val result: Boolean = accountManager.refreshToken(location == "3")
            deviceListFetched = true
            if (!result) {
                Logger2.infoWithTag(
                    TAG,
                    "refresh failed, and clear device if need."
                )
                clearDevices()
            }
        }
    }

    override fun clickDevice(
        device: Device,
        clickType: String,
        cardLocation: String,
        clickDetails: String,
        extra: String?
    ) {
        checkSmartHomeSupport()
        cardHandler.clickDevice(device, clickType, cardLocation, clickDetails, extra)
    }

    /**
     * @param deviceIds the smart home device ids on the current panel.
     */
    override fun onPanelResume(deviceIds: List<String>, host: String) {
        Logger2.debugWithTag(TAG, "onPanelResume")
        checkSmartHomeSupport()
        if (!checkConditions()) return
        // The panel's ids are used only while the long connection is up and no full refresh is
        // due. Unlike resumeCards, there is no 500 ms throttle and no login check here.
        if (deviceListFetched || !smartHomeAction.isLongConnectionEstablished()) {
            fetchDeviceList(true, host)
        } else if (deviceIds.isNotEmpty()) {
            fetchDeviceStatusByIds(deviceIds, true, host)
        }
    }

    override fun onPanelPause(host: String) {
        Logger2.debugWithTag(TAG, "onPanelPause")
    }

    /**
     * Runs the same branch choice as onPanelResume, but takes ids from the Device objects,
     * throttles them and checks the login first.
     */
    override fun resumeCards(devices: List<Device>, location: String) {
        checkSmartHomeSupport()
        if (!checkConditions()) return
        val deviceIds: List<String> = CardsUtils.getSmartHomeDeviceIds(devices)
        // The throttle runs before the branch is chosen, so timestamps are recorded even when the
        // full list is fetched, and those ids are skipped by status fetches for the next 500 ms.
        val ids = filterRecentDeviceIds(deviceIds)
        if (DebugFlags.isEnabled()) {
            Logger2.debugWithTag(
                TAG,
                "resume cards: " + ids + ", should update device: " + deviceListFetched +
                    ", long connection connected? " +
                    smartHomeAction.isLongConnectionEstablished() + ", current device size: " +
                    deviceList.size + ", location: " + location
            )
        }
        // The login check runs in a launched coroutine, so the flag it may set can arrive after
        // the branch below is chosen and then only affects the next resume.
        checkAccountLogin(location)
        if (deviceListFetched || !smartHomeAction.isLongConnectionEstablished()) {
            fetchDeviceList(true, location)
        } else {
            if (ids.isNotEmpty()) {
                fetchDeviceStatusByIds(ids, true, location)
            }
        }
    }

    override fun pauseCards(devices: List<Device>) {
        Logger2.infoWithTag(TAG, "pause cards")
    }

    /**
     * Add smart home place device listener.
     *
     * @return true if add listener success, false if any exception occurs.
     */
    fun addDeviceChangedListener(): Boolean {
        try {
            // The first callback carries a single device status, the second carries device info
            // events with a type string.
            smartHomeAction.addDevicesChangedListener({ statusInfo ->
                Logger2.infoWithTag(
                    TAG,
                    "on device status changed. " + JsonUtils.toJson2(statusInfo)?.let { s -> AddressMasker.mask(s) }
                )
                if (statusInfo == null) return@addDevicesChangedListener
                // updateDeviceStatus drops statuses whose id is not in the cached list, so the
                // list is reloaded first when this id is missing.
                ensureDeviceListShouldUpdate(CollectionUtils.singletonList(statusInfo.getDeviceId()))
                updateDeviceStatus(statusInfo)
            }, { deviceIds, type, data ->
                Logger2.infoWithTag(
                    TAG, "on device info changed. type: " + type +
                        ", deviceIds: " + deviceIds + ", data: " + data
                )
                // Types other than the three below are logged and ignored.
                when (type) {
                    "device-bind" -> fetchDeviceList(false, "3")
                    "device-unbind" -> for (id in deviceIds) {
                        removeDevice(id)
                    }
                    "device-rename" -> {
                        val id: String? = CollectionUtils.firstOrNull(deviceIds)
                        if (id == null) return@addDevicesChangedListener
                        // The cached bean is renamed in place so later mappings use the new name,
                        // then the cards are told through remove_rename.
                        val device: MyDeviceListBean? = deviceList.firstOrNull { d -> d.getDeviceId() == id }
                        if (device != null) device.setDeviceName(data)
                        Logger2.debugWithTag(TAG, "rename device: $device")
                        removeDeviceRename(id, data)
                    }
                }
            })
            // True only means registration did not throw; failures inside the callbacks later are
            // not caught here.
            return true
        } catch (e: Throwable) {
            Logger2.errorWithTag(
                TAG, "device listener change error!", e
            )
            return false
        }
    }

    /**
     * Ensure current device data list contains single device, and if not, update device list
     * after add a new device.
     *
     * @param deviceIds the devices id list.
     */
    private suspend fun ensureDeviceListShouldUpdate(deviceIds: List<String>) {
        // Replaces the cached list through the suspending getDeviceList; on an exception the old
        // list stays and the caller goes on with it.
        if (hasMissingDevices(deviceList, deviceIds)) {
            try {
                deviceList = smartHomeAction.getDeviceList()
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "get device error!", e)
            }
        }
    }

    /**
     * Check sdk init.
     *
     * @return true if conditions are met, false otherwise.
     */
    private fun checkConditions(): Boolean {
        Logger2.debugWithTag(TAG, "checkConditions")
        // When the app is missing, the flag is set so a full fetch happens once it is back, and
        // the resume is stopped.
        if (!checkSmartHomeInstalled()) {
            deviceListFetched = true
            return false
        }
        // Returns true even if the wait timed out, so callers go on before init may have finished.
        waitForSdkInit()
        return true
    }

    /**
     * Check if smart home is installed.
     *
     * @return true if smart home is installed, false otherwise.
     */
    private fun checkSmartHomeInstalled(): Boolean {
        // Asks smartHomeAction, while isSmartHomeInstalled asks deviceAppConfigManager instead.
        val check = smartHomeAction.isSmarthomeAppInstalled()
        if (!check) {
            Logger2.debugWithTag(TAG, "smart home is not installed, cleared if need.")
            // Each failed check launches a clear, so every resume without the app sends
            // devices_clear again.
            workScope.launch {
                clearDevices()
            }
        }
        return check
    }

    /**
     * Wait for SDK init.
     */
    private fun waitForSdkInit() {
        // Lock-free fast path; either flag means init has already reported.
        if (sdkInitialized || sdkInitDone) {
            return
        }
        synchronized(lock) {
            try {
                // sdkInitDone is checked again under the lock that initSdk holds while setting it
                // and calling notifyAll, so a notify cannot slip in between the check and the
                // wait. The wait is capped at 2000 ms.
                if (!sdkInitDone) lock.wait(2000L)
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "wait init error")
            }
        }
    }

    /**
     * Within 500 milliseconds, we only send one request per device, so filter the redundant ids.
     *
     * @param deviceIds the ids need to fetch.
     * @return filtered device ids.
     */
    private fun filterRecentDeviceIds(deviceIds: List<String>): List<String> {
        Logger2.debugWithTag(TAG, "Before filter deviceIds:$deviceIds")
        val filtered: MutableList<String> = ArrayList()
        for (deviceId in deviceIds) {
            val lastRequestTime: Long? = deviceRequestTimes[deviceId]
            // Example: id "a" last sent at 1000; at 1300 the gap is 300, so it is dropped and its
            // time is kept; at 1600 the gap is 600, so it is kept and its time becomes 1600. A
            // duplicate id in one call is dropped. abs also lets a backwards clock step reset the
            // window.
            if (lastRequestTime == null || Math.abs(System.currentTimeMillis() - lastRequestTime) > 500L) {
                filtered.add(deviceId)
                deviceRequestTimes[deviceId] = System.currentTimeMillis()
            }
        }
        return filtered
    }

    /**
     * Clear device list if need.
     */
    private suspend fun clearDevices() {
        // Emptying the times lets the next resume request every id at once. deviceList itself is
        // not changed here.
        deviceRequestTimes.clear()
        sendRequest("devices_clear", "")
    }


    /**
     * Remove single device and return new data to card.
     *
     * @param deviceId the id of the removed device.
     */
    private suspend fun removeDevice(deviceId: String) {
        // Only the throttle entry and the cards are updated; the bean stays in deviceList.
        deviceRequestTimes.remove(deviceId)
        val data = deviceId
        sendRequest("remove_device", data)
    }

    /**
     * Remove single device rename and return new data to card.
     * @param deviceId The renamed device id.
     * @param deviceName The name of device.
     */
    suspend fun removeDeviceRename(deviceId: String?, deviceName: String?) {
        // Joined as "id|name", for example "d1" and "Lamp" give "d1|Lamp"; a null on either side
        // becomes the text "null" through string concatenation.
        val data = deviceId + '|' + deviceName
        sendRequest("remove_rename", data)
    }

    /**
     * Updating single device and return new data to card.
     *
     * @param deviceStatus the status of the updated device
     */
    suspend fun updateDeviceStatus(deviceStatus: NetResponseDevicesStatusNew.DeviceStatusBeanNew) {
        Logger2.debugWithTag(
            TAG, "update status info: " + deviceStatus
        )
        // A status whose id is not in the cached list sends nothing.
        val device = deviceList.firstOrNull { d -> d.getDeviceId() == deviceStatus.getDeviceId() }
        val cardDevice = device?.let { DeviceMapper.toDeviceInfoFromListBean(it, deviceStatus) }
        if (cardDevice != null) {
            sendRequest("update_device", JsonUtils.toJson2(cardDevice) ?: "")
        }
    }

    /**
     * Request the device by id.
     *
     * @param location the card location which request device.
     */
    fun fetchDeviceStatusByIds(ids: List<String>, isResume: Boolean, location: String) {
        checkSmartHomeSupport()
        // An empty id list returns before any coroutine is launched.
        if (ids.isEmpty()) {
            Logger2.warnWithTag(TAG, "current device id list is empty.")
            return
        }
        Logger2.debugWithTag(
            TAG,
            "fetchDeviceStatusByIds, ids: " + ids
        )
        // The list check and the status request run in workScope, so this method returns before
        // any card data is sent.
        workScope.launch {
            ensureDeviceListShouldUpdate(ids)
            smartHomeAction.getDeviceStatus(ids, { deviceStatuses ->
                val statusList = ArrayList(deviceStatuses)
                val cardDevices: MutableList<DeviceInfo> = ArrayList()
                for (statusInfo in statusList) {
                    // Statuses with no cached bean are left out of the displayed list.
                    val device: MyDeviceListBean? = deviceList.firstOrNull { statusInfo.getDeviceId() == it.getDeviceId() }
                    val cardDevice: DeviceInfo? = device?.let { DeviceMapper.toDeviceInfoFromListBean(it, statusInfo) }
                    if (cardDevice != null) {
                        cardDevices.add(cardDevice)
                    }
                }
                Logger2.debugWithTag(
                    TAG,
                    "device input: fetchDeviceStatusByIds" + ", device info: " + cardDevices
                )
                // Only resume requests show the collected devices through cardHandler; then each
                // status is sent on its own as update_device, one IPC request per device.
                if (isResume) {
                    cardHandler.cardDisplay(location, cardDevices)
                }

                for (statusInfo in statusList) {
                    updateDeviceStatus(statusInfo)
                }
            }, {
                // A loading payload that serializes to null is not sent.
                val data = JsonUtils.toJson2(it)
                if (data != null) {
                    sendRequest("device_loading", data)
                }
            }, { code, msg ->
                Logger2.infoWithTag(
                    TAG, "on error code " + code + ", msg: " + msg
                )
                // error code 9998 triggers a full device list refresh
                when (code) {
                    9998 -> {
                        fetchDeviceList(false, location)
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * Request the device list and the status of its devices, and send the result to the cards.
     *
     * @param isResume whether the request comes from resumed cards.
     */
    fun fetchDeviceList(isResume: Boolean, location: String) {
        checkSmartHomeSupport()
        // The try only covers registering the request; failures reported later through the
        // callbacks are not caught here.
        try {
            Logger2.debugWithTag(TAG, "fetchDeviceList, isResume?: $isResume")
            smartHomeAction.getDeviceList({ deviceListBeans ->
                val list = ArrayList(deviceListBeans)
                Logger2.infoWithTag(TAG, "fetchDeviceList" + ": " + list.size)
                // Cleared as soon as a list arrives, before the status request finishes, so a
                // resume in between does a status fetch by ids.
                deviceListFetched = false
                val deviceIds: MutableList<String> = ArrayList(CollectionUtils.sizeOrDefault(list, 10))
                for (device in list) {
                    deviceIds.add(device.getDeviceId())
                }
                // An empty list clears the cards instead of replacing the cached list.
                if (deviceIds.isNotEmpty()) {
                    deviceList = list
                    //Request Device Status
                    smartHomeAction.getDeviceStatus(deviceIds, { deviceStatusBeanNews ->
                        val deviceStatusBeanNewList = ArrayList(deviceStatusBeanNews)
                        // The volatile list is read once so the loop works on one snapshot even if
                        // another callback replaces deviceList.
                        val currentDevices = deviceList
                        val deviceInfos: MutableList<DeviceInfo> = ArrayList(CollectionUtils.sizeOrDefault(currentDevices, 10))

                        for (deviceObj in currentDevices) {
                            val statusInfo = deviceStatusBeanNewList.firstOrNull { deviceObj.getDeviceId() == it.getDeviceId() }

                            if (statusInfo != null) {
                                deviceInfos.add(DeviceMapper.toDeviceInfoFromListBean(deviceObj, statusInfo))
                            } else {
                                // A device without a fresh status keeps the state stored in the
                                // repository, see getDeviceInfoWithOldStatus.
                                deviceInfos.add(getDeviceInfoWithOldStatus(deviceObj))
                            }
                        }
                        Logger2.debugWithTag(
                            TAG,
                            "device input: fetchDeviceList" + ", device status list: " + deviceInfos
                        )
                        if (isResume) {
                            cardHandler.cardDisplay(location, deviceInfos)
                        }
                        // Each DeviceInfo is serialized to a JSON string first, then the list of
                        // strings is serialized again, so update_devices carries an array of JSON
                        // strings.
                        val data = deviceInfos.map { info ->
                            JsonUtils.toJson2(info)
                        }
                        val json = JsonUtils.toJson2(data)
                        if (json != null) {
                            sendRequest("update_devices", json)
                        }

                    }, {
                        sendRequest("device_loading", JsonUtils.toJson2(it) ?: "")
                    }, null)
                } else {
                    // With no devices the throttle map is emptied and devices_clear is sent.
                    clearDevices()
                }
            }, null)
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "fetchDeviceList" + " fetch device error!", e)
        }
    }

    /**
     * Initial data and sdk.
     */
    private fun initData() {
        Logger2.debugWithTag(TAG, "init data")
        // Init and the first fetch run off the caller's thread; waitForSdkInit inside
        // checkConditions can block this coroutine for up to 2000 ms.
        workScope.launch {
            try {
                initSdk()
                if (checkConditions()) {
                    // The first fetch is not a resume, so it only sends update_devices and does
                    // not call cardHandler.cardDisplay.
                    fetchDeviceList(false, "3")
                }
            } catch (e: Throwable) {
                Logger2.errorWithTag(TAG, "init data error", e)
            }
        }
    }

    /**
     * Every card update in this class goes through here, always under SMART_HOME_KEY; callers here
     * ignore the returned value.
     */
    suspend fun sendRequest(method: String, params: String, extra: Bundle? = null): Any? {
        return innerIpcManager.remoteRequest(SMART_HOME_KEY, method, params, extra)
    }

    /**
     * Disconnect long connection
     */
    fun disconnectSmartHome() {
        checkSmartHomeSupport()
        try {
            // Topics are dropped before the connection is released; any throw is logged, not
            // passed on.
            smartHomeAction.unsubscribeAllTopics()
            smartHomeAction.disconnectAndRelease()
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "release error!", e)
        }
    }

    /**
     * Check if smart home is supported.
     */
    fun checkSmartHomeSupport() {
        Logger2.debugWithTag(TAG, "isSupportSmartHome")
        deviceAppConfigManager.hasDeviceApp("com.heytap.smarthome")
    }

    /**
     * Used by checkDeviceCount.
     */
    fun isSmartHomeInstalled(): Boolean {
        return deviceAppConfigManager.hasDeviceApp("com.heytap.smarthome")
    }

    /**
     * Returns at once; SDK init and the first list fetch finish later in workScope.
     */
    override fun create() {
        Logger2.infoWithTag(TAG, "smart home create()")
        initData()
    }

    /**
     * Not being logged in is only logged; the listener is registered either way so a later login
     * is seen.
     */
    internal suspend fun setupAccountStatus() {
        if (!accountManager.isLogin()) {
            Logger2.warnWithTag(TAG, "setupAccountStatus(), not login.")
        }
        accountManager.addAccountStatusListener(object : AccountStatusListener {

            override fun onLogin() {
                Logger2.infoWithTag(TAG, "msp account login")
                // Registers the device listener again and asks for a full fetch on the next
                // resume.
                addDeviceChangedListener()
                deviceListFetched = true
            }

            override fun onLogout() {
                Logger2.infoWithTag(TAG, "msp account logout!")
                // The SDK logout and disconnect run on the callback thread; the flag update and
                // card clear run in workScope.
                smartHomeAction.logout()
                disconnectSmartHome()
                workScope.launch {
                    deviceListFetched = true
                    clearDevices()
                }
            }
        }, false)
    }

    /**
     * Init sdk.
     */
    fun initSdk() {
        // The device listener is registered right away, before the account listener.
        val init = smartHomeAction.initSdk()
        addDeviceChangedListener()

        workScope.launch {
            setupAccountStatus()
            // Waiters are released only after setupAccountStatus returns, so the account listener
            // is in place by the time checkConditions lets callers on.
            synchronized(lock) {
                sdkInitialized = init
                sdkInitDone = true
                deviceListFetched = true
                lock.notifyAll()
            }
        }
    }

    /**
     * Check if smart home list has missing single devices or no same devices.
     *
     * @return true if has missing single(s), false otherwise.
     */
    fun hasMissingDevices(deviceList: List<MyDeviceListBean>, deviceIdList: List<String>): Boolean {
        // An empty cached list counts as missing even for an empty id list. Example: cached [A, B]
        // with ids [B, C] gives true because of C; ids [] with a non-empty list give false.
        if (deviceList.isEmpty()) return true
        for (id in deviceIdList) {
            val contain = deviceList.firstOrNull { d -> d.getDeviceId() == id } != null
            if (!contain) return true
        }
        return false
    }

    /**
     * Maps the bean with no status, then copies shortcuts, room, online, connect and auth state
     * and status data from the stored DeviceInfo when the repository returns one; otherwise only
     * the bare mapping is returned.
     */
    private suspend fun getDeviceInfoWithOldStatus(deviceBean: MyDeviceListBean): DeviceInfo {
        val deviceId = deviceBean.getDeviceId()
        Logger2.debugWithTag(TAG, "getDeviceInfoWithOldStatus: $deviceId")
        val result = devicesRepositoryUsecase.getDevice(deviceId)
        val oldDeviceInfo = (result as? DeviceInfo)
        val info = DeviceMapper.toDeviceInfoFromListBean(deviceBean, null)
        if (oldDeviceInfo != null) {
            info.shortcuts = oldDeviceInfo.deviceShortCuts
            info.roomName = oldDeviceInfo.roomName
            info.roomId = oldDeviceInfo.roomId
            info.online = oldDeviceInfo.online
            info.connectState = oldDeviceInfo.connectState
            info.authState = oldDeviceInfo.authState
            info.deviceStatusData = oldDeviceInfo.deviceStatusData
        }
        return info
    }

    companion object {
        private const val TAG = "SmarthomeManagerCompat"

        /**
         * Key passed to innerIpcManager.remoteRequest by sendRequest for every request.
         */
        const val SMART_HOME_KEY = "smart_home_manage"
    }
}
