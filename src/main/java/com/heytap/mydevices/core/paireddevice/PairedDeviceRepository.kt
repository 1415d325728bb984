/*
 * Keeps one list of paired devices consistent across a database source, an sp store, a remote
 * service and an in-memory cache. Reads go through getCachedPairedDevices, which loads the
 * database into cachedDevices once and afterwards hands out copies taken under cacheMutex. A
 * content observer reloads that cache whenever the registered provider URI changes, then passes
 * the URI's event parameters to listeners. Bind, unbind and invalidate each send a remote request,
 * reconcile the sp store by result code and notify listeners. syncRemotePairedDevices merges the
 * remote list with sp records that are still valid, writes the result to the database and replays
 * those records remotely.
 */
package com.heytap.mydevices.core.paireddevice

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import app.core.AccountAction
import app.core.DeviceListConverter
import app.core.Logger2
import app.core.PairedDeviceDbSource
import app.core.PairedDeviceRemoteSource
import app.core.PairedDeviceStore
import app.core.ResultFactory
import app.core.UriFactory
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.core.paireddevice.source.PairedDeviceSpSource
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CopyOnWriteArrayList

// boundStatus: 1 = bind, 2 = invalidate, 3 = unbind
class PairedDeviceRepository internal constructor(
    context: Context,
    internal val dbDataSource: PairedDeviceDbSource,
    internal val remoteDataSource: PairedDeviceRemoteSource,
    internal val spDataSource: PairedDeviceSpSource,
    private val accountAction: AccountAction,
    private val ioDispatcher: CoroutineDispatcher,
) : PairedDeviceStore {
    /**
     * Filled under cacheMutex by loadDbPairedDevice; readers get a copied snapshot from
     * getCachedPairedDevices instead of this list.
     */
    internal val cachedDevices: CopyOnWriteArrayList<PairedDevice> = CopyOnWriteArrayList()

    /**
     * Guards the clear-then-addAll swap against snapshot copies, so a reader never catches the
     * list half-refilled.
     */
    private val cacheMutex = Mutex()

    /**
     * Set after the first load and volatile, so a load finished on one dispatcher thread lets
     * readers on other threads skip the database.
     */
    @Volatile
    private var cacheLoaded: Boolean = false

    /**
     * Copy-on-write, so the notify loops can iterate while listeners are added or removed from
     * other threads.
     */
    private val listeners: CopyOnWriteArrayList<PairedDeviceStore.Listener> = CopyOnWriteArrayList()

    /**
     * Lazy, so the observer is first created inside the init coroutine that registers it.
     */
    private val pairedDeviceObserver: ContentObserver by lazy {
        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // The cache is reloaded before dispatching, so listeners that react to the event
                // read fresh devices.
                CoroutineScope(ioDispatcher).launch {
                    loadDbPairedDevice()
                    dispatchDeviceEvent(uri)
                }
            }
        }
    }

    /**
     * Registration runs on ioDispatcher, off the constructing thread; notifyForDescendants is
     * true, so changes under sub-paths also reach the observer.
     */
    init {
        CoroutineScope(ioDispatcher).launch {
            // If UriFactory returns null, Uri.EMPTY is registered instead.
            val deviceCenterUri =
                UriFactory.buildUri("com.oplus.mydevices.DeviceCenterProvider", "paired_device")
                    ?: Uri.EMPTY
            context.contentResolver.registerContentObserver(deviceCenterUri, true, pairedDeviceObserver)
        }
    }

    /**
     * Linear search over a snapshot; returns null when no device has the id, and the first match
     * if ids repeat.
     */
    override suspend fun getDbPairedDeviceById(deviceId: String): PairedDevice? {
        return getCachedPairedDevices().firstOrNull { it.deviceId == deviceId }
    }

    /**
     * Builds a new ArrayList, so callers may change the result without touching the cache.
     */
    override suspend fun getDbBoundPairedDevices(): MutableList<PairedDevice> {
        return getCachedPairedDevices().filterTo(ArrayList()) { it.boundStatus == 1 }
    }

    /**
     * The database write happens for every status; only status 1 goes on to the remote bind and
     * returns its code, while any other status returns 0 with no remote call.
     */
    override suspend fun savePairedDevice(targetDevice: PairedDevice, from: Int): Int {
        Logger2.logger.infoWithTag(TAG, "save paired device, boundStatus:${targetDevice.boundStatus}")
        saveDbPairedDevices(listOf(targetDevice))
        return when (targetDevice.boundStatus) {
            1 -> {
                bindDevice(targetDevice, from)
            }

            else -> {
                0
            }
        }
    }

    override suspend fun unbindDevice(targetDevice: PairedDevice, from: Int): Int {
        Logger2.logger.infoWithTag(TAG, "unbind device from=$from")
        // The remote request needs serverDeviceId; without one the device is dropped from the db
        // and sp stores and 0 is returned. from == 6 is passed on as isFromDeleteSelf.
        if (!targetDevice.serverDeviceId.isBlank()) {
            dbDataSource.removeByDeviceIds(listOf(targetDevice.deviceId), isFromDeleteSelf = from == 6)
        } else {
            Logger2.logger.warnWithTag(TAG, "serverDeviceId is blank")
            dbDataSource.removeByDeviceIds(listOf(targetDevice.deviceId))
            spDataSource.removeByDeviceIds(listOf(targetDevice.deviceId), false)
            return 0
        }
        // 更新设备至远端设备中心
        val result = remoteDataSource.unbindDevices(listOf(targetDevice.serverDeviceId))
        Logger2.logger.infoWithTag(TAG, "unbind response code:${result.code}")
        // The sp record survives unless the code is 0 or 20008, so a failed unbind can be replayed
        // by a later sync.
        handleUnbindResult(targetDevice, result.code, from)
        return result.code
    }

    override suspend fun invalidateBoundDevice(device: PairedDevice, from: Int): Int {
        Logger2.logger.infoWithTag(TAG, "invalidate device from=$from")
        if (!device.serverDeviceId.isBlank()) {
            // Unlike unbind, the row is kept and marked through invalidate, and the remote side
            // gets an update of the device rather than a delete.
            dbDataSource.invalidate(device, from == 6)
        } else {
            Logger2.logger.warnWithTag(TAG, "serverDeviceId is blank")
            dbDataSource.removeByDeviceIds(listOf(device.deviceId))
            spDataSource.removeByDeviceIds(listOf(device.deviceId), false)
            return 0
        }
        // 更新设备至远端设备中心
        val result = remoteDataSource.updatePairedDevice(device, false)
        handleInvalidateResult(device, result.code, from)
        Logger2.logger.infoWithTag(TAG, "update response code:${result.code}")
        return result.code
    }

    /**
     * Clears the db and sp stores only; cachedDevices is not touched here, whereas
     * clearLocalCaches empties it.
     */
    override suspend fun clearLocal(): Boolean {
        dbDataSource.clear()
        spDataSource.clearPairedDevices()
        return true
    }

    override suspend fun syncRemotePairedDevices(): Boolean {
        Logger2.logger.infoWithTag(TAG, "sync paired devices from remote")
        val isLogin = accountAction.isLogin()
        Logger2.logger.infoWithTag(TAG, "isLogin: $isLogin")
        // When logged out only the database is cleared; sp records are kept and false is returned.
        if (!isLogin) {
            // 未登录，清理设备列表
            dbDataSource.clear()
            return false
        }
        val currentSsoid = accountAction.getSsoid()
        val dbDevices = getCachedPairedDevices()
        // The account device's ssoid tells which account the stored rows belong to; if it differs
        // from the logged-in ssoid, that account's rows are removed.
        val accountDevice = dbDevices.firstOrNull { DeviceListConverter.isAccountDevice(it) }
        val accountSsoid = accountDevice?.ssoid
        if (accountSsoid != null && currentSsoid != accountSsoid) {
            Logger2.logger.warnWithTag(TAG, "account ssoid not match device ssoid ")
            // 当前登录账号不一致，清理账号设备记录
            dbDataSource.removeBySsoid(accountSsoid)
        }
        // Only sp records of the current account take part in the merge.
        val spDevices = spDataSource.loadPairedDevices().data.orEmpty().filter { it.ssoid == currentSsoid }
        val remoteDevices = remoteDataSource.getAllPairedDevices()
        // On remote failure nothing more is written, leaving the database and sp store as they
        // were apart from the ssoid cleanup above.
        if (!ResultFactory.isSuccess(remoteDevices)) {
            Logger2.logger.warnWithTag(TAG, "error code: ${remoteDevices?.code}")
            return false
        }
        // Keyed by deviceId; if the remote list repeats an id, associateBy keeps the last entry.
        val deviceMap = remoteDevices?.data.orEmpty().associateBy { it.deviceId }.toMutableMap()
        Logger2.logger.debugWithTag(TAG, "remoteDevices: ${deviceMap.values}")
        val validSpDevices = filterValidSpDevice(deviceMap, spDevices)
        // Valid sp records win: status 1 or 2 replaces the remote entry and 3 removes it. Example:
        // remote holds A and B, sp holds A with status 3 not older than remote and C with status 1
        // that is still in the database; the saved list is B and C.
        validSpDevices.forEach { spDevice ->
            when (spDevice.boundStatus) {
                1,
                2,
                    -> deviceMap[spDevice.deviceId] = spDevice
                3 -> deviceMap.remove(spDevice.deviceId)
            }
        }
        dbDataSource.saveAll(deviceMap.values.toList(), true)
        // validSpDevices keeps a subset of spDevices in the same order, so the lists differ only
        // when a record was dropped, and only then is the sp store rewritten.
        if (spDevices != validSpDevices) {
            saveSpPairedDevice(validSpDevices)
        }
        // Each surviving record is replayed remotely with from = 5, and its result handler
        // rewrites the sp store again.
        if (validSpDevices.isNotEmpty()) {
            // 向设备中心同步SP设备状态
            handleValidSpDevice(validSpDevices)
        }
        return true
    }

    override suspend fun checkSpPairedDevice() {
        Logger2.logger.infoWithTag(TAG, "checkSpPairedDevice()")
        val spDevices = spDataSource.loadPairedDevices().data
        // Sync runs only when the sp store holds records to push; its result is discarded.
        if (spDevices.isNullOrEmpty()) {
            // SP无需要同步的设备信息
            return
        }
        syncRemotePairedDevices()
    }

    /**
     * Keeps an sp record only if it is not older than the remote one. Status 1 with no remote
     * entry survives only while the database still has the device; status 2 or 3 needs a remote
     * entry. Example: sp timestamp 100 against remote 100 is kept, against remote 101 dropped; any
     * other status is dropped.
     */
    private suspend fun filterValidSpDevice(
        remoteDevices: Map<String, PairedDevice>,
        spDevices: List<PairedDevice>,
    ): List<PairedDevice> {
        val validDevices = mutableListOf<PairedDevice>()
        spDevices.forEach { spDevice ->
            // SP记录不早于远端记录时才有效
            val remoteDevice = remoteDevices[spDevice.deviceId]
            // Each lookup takes its own cache snapshot and searches it linearly.
            val localDevice = getDbPairedDeviceById(spDevice.deviceId)
            when (spDevice.boundStatus) {
                1 -> {
                    when {
                        remoteDevice == null -> {
                            if (localDevice != null) {
                                validDevices.add(spDevice)
                            }
                        }

                        spDevice.timeStamp >= remoteDevice.timeStamp -> {
                            validDevices.add(spDevice)
                        }
                    }
                }

                3,
                2,
                    -> {
                    if (remoteDevice != null &&
                        spDevice.timeStamp >= remoteDevice.timeStamp
                    ) {
                        validDevices.add(spDevice)
                    }
                }

                else -> {
                    // 其他状态不保留
                }
            }
        }
        Logger2.logger.debugWithTag(TAG, "spDevices:$spDevices; validSpDevices:$validDevices")
        return validDevices
    }

    /**
     * Runs one record at a time; each call reloads and rewrites the sp store, so later calls see
     * earlier results.
     */
    private suspend fun handleValidSpDevice(spDevices: List<PairedDevice>) {
        spDevices.forEach { spDevice ->
            when (spDevice.boundStatus) {
                1 -> {
                    bindDevice(spDevice, 5)
                }

                2 -> {
                    invalidateBoundDevice(spDevice, 5)
                }

                3 -> {
                    unbindDevice(spDevice, 5)
                }
            }
        }
    }

    override fun addListener(listener: PairedDeviceStore.Listener) {
        // addIfAbsent keeps the same listener from being notified twice.
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: PairedDeviceStore.Listener) {
        listeners.remove(listener)
    }

    /**
     * On success the returned server id is written onto the caller's device object and the row is
     * marked bound; a blank id or a non-conflict failure deletes the row, while a conflict leaves
     * it as it is.
     */
    suspend fun bindDevice(targetDevice: PairedDevice, from: Int): Int {
        Logger2.logger.infoWithTag(TAG, "bind device")
        // 向云端设备中心提交绑定
        val response = remoteDataSource.savePairedDevice(targetDevice, false)
        Logger2.logger.infoWithTag(TAG, "bind response code:${response.code}")
        if (ResultFactory.isSuccess(response)) {
            val serverDeviceId = response.data
            if (!serverDeviceId.isNullOrBlank()) {
                targetDevice.serverDeviceId = serverDeviceId
                dbDataSource.bind(targetDevice, false)
            } else {
                Logger2.logger.warnWithTag(TAG, "data is null")
                dbDataSource.removeByDeviceIds(listOf(targetDevice.deviceId))
            }
        } else if (!ResultFactory.isConflict(response)) {
            dbDataSource.removeByDeviceIds(listOf(targetDevice.deviceId))
        }
        // Runs for every code, so listeners hear about failures too.
        handleBindResult(targetDevice, response.code, from)
        return response.code
    }

    /**
     * Reloads the sp map each call: code 0 removes the record, 20001 stores the device so a later
     * sync can replay it, and any other code leaves the stored record as it was. The map is
     * written back even when nothing changed.
     */
    private suspend fun handleBindResult(device: PairedDevice, code: Int, from: Int) {
        Logger2.logger.infoWithTag(TAG, "handleBindResult")
        val deviceMap =
            spDataSource.loadPairedDevices().data.orEmpty().associateBy { it.deviceId }.toMutableMap()
        when (code) {
            0 -> {
                deviceMap.remove(device.deviceId)
            }
            20001 -> {
                deviceMap[device.deviceId] = device
            }
            else -> {
                // 其他失败不处理
            }
        }
        spDataSource.savePairedDeviceList(deviceMap.values.toList(), false)
        notifyBindResult(device, code, from)
    }

    /**
     * Opposite default to handleBindResult: only 0 and 20008 drop the sp record, and every other
     * code stores the device.
     */
    private suspend fun handleUnbindResult(device: PairedDevice, code: Int, from: Int) {
        Logger2.logger.infoWithTag(TAG, "handleUnbindResult")
        val deviceMap =
            spDataSource.loadPairedDevices().data.orEmpty().associateBy { it.deviceId }.toMutableMap()
        when (code) {
            0,
            20008,
                -> {
                deviceMap.remove(device.deviceId)
            }
            else -> {
                // 其他结果码保留SP记录
                deviceMap[device.deviceId] = device
            }
        }
        spDataSource.savePairedDeviceList(deviceMap.values.toList(), false)
        notifyUnbindResult(device, code, from)
    }

    /**
     * Same sp rules as handleUnbindResult, then listeners get onInvalidateResult.
     */
    private suspend fun handleInvalidateResult(device: PairedDevice, code: Int, from: Int) {
        Logger2.logger.infoWithTag(TAG, "handleInvalidateResult")
        val deviceMap =
            spDataSource.loadPairedDevices().data.orEmpty().associateBy { it.deviceId }.toMutableMap()
        when (code) {
            0,
            20008,
                -> {
                deviceMap.remove(device.deviceId)
            }
            else -> {
                // 其他结果码保留SP记录
                deviceMap[device.deviceId] = device
            }
        }
        spDataSource.savePairedDeviceList(deviceMap.values.toList(), false)
        notifyInvalidateResult(device, code, from)
    }

    /**
     * Returns whether the db source reported success for the write.
     */
    suspend fun saveDbPairedDevices(devices: List<PairedDevice>): Boolean {
        Logger2.logger.infoWithTag(TAG, "save db paired device")
        val response = dbDataSource.saveAll(devices, false)
        return ResultFactory.isSuccess(response)
    }

    suspend fun getSpPairedDevice(): List<PairedDevice> {
        // A null payload becomes an empty list.
        return spDataSource.loadPairedDevices().data ?: emptyList()
    }

    suspend fun saveSpPairedDevice(devices: List<PairedDevice>): Boolean {
        val response = spDataSource.savePairedDeviceList(devices, false)
        return ResultFactory.isSuccess(response)
    }

    private fun notifyBindResult(device: PairedDevice, result: Int, from: Int) {
        listeners.forEach { it.onBindResult(device, result, from) }
    }

    private fun notifyUnbindResult(device: PairedDevice, result: Int, from: Int) {
        listeners.forEach { it.onUnbindResult(device, result, from) }
    }

    private fun notifyInvalidateResult(device: PairedDevice, result: Int, from: Int) {
        listeners.forEach { it.onInvalidateResult(device, result, from) }
    }

    /**
     * Malformed or blank data yields an empty list instead of an error; no listener is called when
     * the URI is null or has no myDeviceEvent parameter.
     */
    private fun dispatchDeviceEvent(uri: Uri?) {
        val deviceEvent = uri?.getQueryParameter("myDeviceEvent")
        val dataString = uri?.getQueryParameter("data")
        val dataList = if (dataString.isNullOrBlank()) {
            emptyList()
        } else {
            try {
                // The TypeToken subclass keeps the List<String> element type at runtime, which a
                // plain class literal would lose.
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<List<String>>(dataString, StringListTypeToken().type)
            } catch (e: Exception) {
                Logger2.logger.errorThrowable(e)
                null
            } ?: emptyList()
        }
        val fromRemote =
            uri?.getBooleanQueryParameter("fromRemote", false)
                ?: false
        deviceEvent?.let {
            listeners.forEach {
                it.onDeviceEvent(deviceEvent, dataList, fromRemote)
            }
        }
    }

    /**
     * The database read happens outside the lock, so slow I/O does not block snapshot readers;
     * only the swap is locked.
     */
    private suspend fun loadDbPairedDevice(): List<PairedDevice> {
        Logger2.logger.infoWithTag(TAG, "getCachedPairedDevices")
        val dbDevices = dbDataSource.getAll().data.orEmpty()
        cacheMutex.withLock {
            cachedDevices.apply {
                clear()
                addAll(dbDevices)
            }
            cacheLoaded = true
        }
        return dbDevices
    }

    private suspend fun getCachedPairedDevices(): CopyOnWriteArrayList<PairedDevice> {
        Logger2.logger.infoWithTag(TAG, "getCachedPairedDevices")
        // Two callers that both see false each load; the last swap decides the contents.
        if (!cacheLoaded) {
            loadDbPairedDevice()
        }
        // Returns a copy so callers never share the live list.
        return cacheMutex.withLock { CopyOnWriteArrayList(cachedDevices) }
    }

    /**
     * Subclass that fixes the generic type List<String> for Gson.
     */
    private class StringListTypeToken : TypeToken<List<String>>()

    companion object {
        private const val TAG = "PairedDeviceRepository"
    }
}
