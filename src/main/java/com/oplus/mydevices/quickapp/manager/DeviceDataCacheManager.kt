package com.oplus.mydevices.quickapp.manager

import app.core.Device
import app.core.DeviceDataProvider
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.quickapp.data.QuickCardDeviceDataConverter
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * Device data cache manager implementation
 * Responsible for managing the caching and updating of device data
 *
 * Features:
 * - Provides data access through ConcurrentHashMap.
 * - Supports batch operations.
 * - Deduplicates concurrent requests for the same device ID using CompletableDeferred.
 * - Implements change detection based on device data comparison.
 */
class DeviceDataCacheManager(
    private val devicesRepository: DevicesRepositoryUsecase
) : DeviceDataProvider {

    private val deviceDataCache = ConcurrentHashMap<String, QuickCardDeviceData>()
    private val generatingStates = ConcurrentHashMap<String, CompletableDeferred<QuickCardDeviceData?>>()
    private val mutex = Mutex()
    /**
     * With SupervisorJob, one failing fetch doesn't cancel the other fetches in this scope.
     * awaitAll still rethrows the first failure.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Obtain device display data from both cache and repository
     * @param deviceIds List of target device IDs
     * @return List of device data matching the IDs
     */
    override suspend fun getDeviceDataBatch(deviceIds: List<String>): List<QuickCardDeviceData> {
        if (deviceIds.isEmpty()) return emptyList()

        val result = ArrayList<QuickCardDeviceData?>()
        val missingIds = ArrayList<String>()
        val missingIndexInDeviceIds = ArrayList<Int>()

        // 1. Check cache first
        deviceIds.forEachIndexed { index, id ->
            val cached = deviceDataCache[id]
            if (cached != null) {
                result.add(cached)
            } else {
                result.add(null)
                missingIds.add(id)
                missingIndexInDeviceIds.add(index)
            }
        }

        // 2. Fetch missing data from Repository
        if (missingIds.isNotEmpty()) {
            val fetchedData = getDeviceDataBatchWithoutCacheCheck(missingIds)
            // awaitAll keeps input order, so fetchedData[i] belongs to missingIds[i]. Each result
            // is written back to its original position, e.g. IDs [a,b,c] with only b cached give
            // missing indices [0,2].
            missingIndexInDeviceIds.forEachIndexed { indexInMissing, targetIndex ->
                result[targetIndex] = fetchedData[indexInMissing]
            }
        }

        // IDs the repository doesn't know stay null and are dropped here. The result can therefore
        // be shorter than deviceIds and is no longer index-aligned with it.
        return result.filterNotNull()
    }

    /**
     * Get cached device count
     */
    fun getCachedDeviceCount(): Int = deviceDataCache.size

    /**
     * Obtain device display data from the repository
     * Fetches data for a batch of specific devices
     */
    suspend fun getDeviceDataBatchWithoutCacheCheck(deviceIds: List<String>): List<QuickCardDeviceData?> {
        if (deviceIds.isEmpty()) return emptyList()
        // Network state is read once and shared by every conversion in the batch. A null passed to
        // the single-device path makes it read the state itself.
        val isNetworkConnected = NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context)
        return deviceIds.map { deviceId ->
            scope.async {
                getDeviceDataWithoutCacheCheck(deviceId, isNetworkConnected)
            }
        }.awaitAll()
    }

    /**
     * Obtain device display data from the repository
     * Implements request deduplication via CompletableDeferred
     * @param deviceId Unique device ID
     * @return Complete device data or null if not found
     */
    private suspend fun getDeviceDataWithoutCacheCheck(deviceId: String, isNetworkConnected: Boolean?): QuickCardDeviceData? {
        // 1. Check if data is already being fetched (Deduplication)
        generatingStates[deviceId]?.let { return it.await() }

        // 2. Start new fetch session
        val deferred = CompletableDeferred<QuickCardDeviceData?>()
        // putIfAbsent closes the gap between the lookup above and this insert. If two callers both
        // miss, only one wins and runs the fetch, and the other awaits the winner's deferred.
        val existing = generatingStates.putIfAbsent(deviceId, deferred)
        if (existing != null) return existing.await()

        try {
            // 3. Fetch device from repository
            val device = devicesRepository.getDevice(deviceId)

            val deviceData = if (device != null) {
                // 4. Convert Core Device to QuickCardDeviceData
                val networkConnected = isNetworkConnected ?: NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context)
                QuickCardDeviceDataConverter.convertToQuickCardData(device, networkConnected)
            } else {
                Logger2.warnWithTag("DeviceDataCacheManager", "Device not found in repository: $deviceId, returning null")
                // Cleanup stale cache for non-existent device
                if (deviceDataCache.remove(deviceId) != null) {
                    Logger2.debugWithTag("DeviceDataCacheManager", "Removed stale cache for non-existent device: $deviceId")
                }
                null
            }

            // 5. Update cache and complete deferred
            if (deviceData != null) {
                mutex.withLock {
                    if (generatingStates[deviceId] === deferred) {
                        deviceDataCache[deviceId] = deviceData
                    }
                }
            }
            deferred.complete(deviceData)
            return deviceData
        } catch (e: Exception) {
            // Waiters get null, but only this caller sees the exception through the rethrow.
            if (!deferred.isCompleted) {
                Logger2.errorWithTag("DeviceDataCacheManager",
                    "Exception occurred while generating device data for $deviceId, completing deferred with null", e)
                deferred.complete(null)
            }
            throw e
        } finally {
            // Cleanup takes the same mutex that updateDeviceData holds while registering its
            // deferred, so the two steps don't interleave.
            mutex.withLock { // Ensure thread safety during state cleanup
                if (generatingStates.remove(deviceId, deferred)) {
                    Logger2.debugWithTag("DeviceDataCacheManager", "Cleaned up generating state for device: $deviceId")
                }
            }
        }
    }

    companion object {
    }

    /**
     * Batch remove cached data and generation states
     */
    fun removeDeviceDataEntries(deviceIds: List<String>) {
        deviceIds.forEach { deviceId ->
            deviceDataCache.remove(deviceId)
            // Removing a pending entry doesn't complete its deferred, so coroutines already
            // awaiting it still receive its result.
            generatingStates.remove(deviceId)
        }
        Logger2.debugWithTag("DeviceDataCacheManager", "Batch removed ${deviceIds.size} device data entries")
    }

    /**
     * Batch update device data for multiple devices
     * @return IDs of the devices whose data changed
     */
    suspend fun updateDeviceDataBatch(devices: List<Device>): List<String> {
        val deviceIds = mutableListOf<String>()
        for (device in devices) {
            // Updates run one after another, so changed IDs come back in input order.
            val hasChanged = updateDeviceData(device)
            if (hasChanged) {
                deviceIds.add(device.myDeviceId)
            }
        }
        return deviceIds
    }

    /**
     * Update device data and report whether it changed
     * Uses mutex to ensure atomicity of data transition logic
     * @param device New core device data
     * @return true if the cached data was replaced by changed or new data
     */
    suspend fun updateDeviceData(device: Device): Boolean {
        val deviceId = device.myDeviceId
        val deferred = CompletableDeferred<QuickCardDeviceData?>()
        var old: QuickCardDeviceData? = null
        mutex.withLock {
            // The cached entry is removed first, so readers arriving during conversion miss the
            // cache and wait on the deferred rather than reading the outgoing data.
            old = deviceDataCache.remove(deviceId)
            if (old != null) {
                Logger2.debugWithTag("DeviceDataCacheManager", "Invalidated old cache for device: $deviceId")
            }
            // Registering the deferred before converting makes concurrent fetches for this ID
            // await the update's result instead of querying the repository. An existing entry is
            // overwritten.
            generatingStates[deviceId] = deferred
            Logger2.debugWithTag("DeviceDataCacheManager", "Start updating data for device: $deviceId")
        }
        try {
            val isNetworkConnected = NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context)
            val new = QuickCardDeviceDataConverter.convertToQuickCardData(device, isNetworkConnected)
            // Equality of QuickCardDeviceData decides change. When nothing differs, the old
            // instance is restored and false is returned, so callers skip notifying.
            if (old != null && old == new) {
                deviceDataCache[deviceId] = old
                Logger2.debugWithTag("DeviceDataCacheManager", "Data unchanged for device: $deviceId, skip notifying")
                deferred.complete(old)
                return false
            }
            Logger2.debugWithTag("DeviceDataCacheManager", "Device data change detected for $deviceId, old=$old, new=$new")
            deviceDataCache[deviceId] = new
            deferred.complete(new)
            return true
        } catch (e: Exception) {
            if (!deferred.isCompleted) {
                Logger2.errorWithTag("DeviceDataCacheManager",
                    "Exception occurred while updating device data for $deviceId, completing deferred with null", e)
                deferred.complete(null)
            }
            throw e
        } finally {
            mutex.withLock { // Ensure thread safety during state cleanup
                if (generatingStates.remove(deviceId, deferred)) {
                    Logger2.debugWithTag("DeviceDataCacheManager", "Cleaned up generating state for device: $deviceId")
                }
            }
        }
    }
}
