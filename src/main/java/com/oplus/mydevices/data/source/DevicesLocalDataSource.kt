/*
 * Keeps a replayed flow of device card lists up to date from the local device DAO. Changes from
 * the DAO, the device manager and the saved card order each start emitCards on a single-thread
 * dispatcher, so rebuilds run one at a time. loadDevices runs the same rebuild but waits for it to
 * finish. Each rebuild marks Bluetooth devices disconnected where needed. It then emits either an
 * error result or the sorted list.
 */
package com.oplus.mydevices.data.source

import app.core.AddressMasker
import app.core.Device
import app.core.DeviceFlagStore
import app.core.DeviceLocalDao
import app.core.DeviceManager
import app.core.DeviceVisibilityManager
import app.core.DevicesDataSource
import app.core.Logger2
import app.core.SettingsRepositoryApi
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.exception.DeviceStateException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class DevicesLocalDataSource(
    val devicesDbUsecase: DeviceLocalDao,
    val settingsUseCase: DeviceVisibilityManager,
    val productWhiteListConfig: DeviceManager,
    val stateChecker: DeviceFlagStore,
    private val singleDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor { createCardsThread(it) }.asCoroutineDispatcher(),
) : DevicesDataSource, DeviceManager.Listener {
    companion object {
        private const val logTag = "DevicesLocalDataSource"

        /**
         * Names the one thread behind the default dispatcher, so every rebuild started here runs
         * on it in turn.
         */
        private fun createCardsThread(runnable: Runnable) = Thread(runnable, "#cards-producer")
    }

    // A replay of 1 hands each new collector the latest result at once, without waiting for the
    // next change.
    private val cardsFlow = MutableSharedFlow<DataResult<List<Device>>>(1)

    init {
        devicesDbUsecase.addListener(this)
        productWhiteListConfig.addListener(this)
        // The settings source gets its own listener because it reports only order changes.
        settingsUseCase.addListener(object : SettingsRepositoryApi.Listener {
            override fun onOrderChanged() {
                CoroutineScope(singleDispatcher).launch { emitCards() }
            }
        })
    }

    override fun onChanged() {
        // The caller returns at once, and the rebuild queues behind any rebuild already running on
        // the single thread.
        CoroutineScope(singleDispatcher).launch {
            emitCards()
        }
    }

    override fun onDataChanged() {
        onChanged()
    }

    class DeviceCreateTimeComparator : Comparator<Device> {
        override fun compare(d1: Device, d2: Device): Int {
            // The arguments are swapped, so later creation times sort first: times 5 and 9 give 9,
            // then 5.
            return compareValues(d2.deviceCreateTime, d1.deviceCreateTime)
        }
    }

    /**
     * Emits the current cards to the cards flow.
     */
    internal suspend fun emitCards() {
        Logger2.debugWithTag(logTag, "emit cards")
        try {
            val allDevices = devicesDbUsecase.getDevices()

            // 处理蓝牙设备
            allDevices.forEach {
                if ((it.deviceType == DeviceType.BTDEVICE || it.deviceType == DeviceType.BT_AIRPODS)) {
                    // A device counts as connected only when Bluetooth is on and its MAC is
                    // reported connected; the device object is changed in place before it is
                    // emitted.
                    if (!(OplusBluetoothAdapterWrapper.isBluetoothOn() && OplusBluetoothAdapterWrapper.isConnected(it.macAddress))) {
                        it.setDisconnected()
                        Logger2.debugWithTag(logTag, "Set the device ${AddressMasker.mask(it.deviceName)} to disconnected")
                    }
                }
            }

            if (stateChecker.isInErrorState(allDevices)) {
                Logger2.debugWithTag(logTag, "emitCards: network error state")
                cardsFlow.emit(DataResult.Error(DeviceStateException(1)))
            } else {
                // The saved card order goes first (onOrderChanged re-emits for it); devices it does not
                // name stay newest first, ahead of it. Hidden devices stay in: the hidden-cards editor
                // lists them, and the cards leave them out by isHidden.
                val order = settingsUseCase.settingsRepository.orderList()
                val devices = allDevices.sortedWith(DeviceCreateTimeComparator())
                    .sortedBy { order.indexOf(it.myDeviceId) }
                cardsFlow.emit(DataResult.Success(devices))
                Logger2.debugWithTag(logTag, "emitCards: devices $devices, devices size=${devices.size}")
            }
            Logger2.debugWithTag(logTag, "emitCards: completed.")
        } catch (e: Exception) {
            // Any exception while reading or sorting is emitted as an error result, so collectors
            // see the failure.
            Logger2.errorWithTag(logTag, "query error!", e)
            cardsFlow.emit(DataResult.Error(e))
        }
    }

    fun getCardsFlow(): SharedFlow<DataResult<List<Device>>> {
        return cardsFlow
    }

    suspend fun getDevices(): List<Device> {
        // Reads the DAO directly, without the Bluetooth check, error check or ordering that
        // emitCards applies.
        return devicesDbUsecase.getDevices()
    }

    suspend fun getDevice(deviceId: String): Device? {
        return devicesDbUsecase.getDevice(deviceId)
    }

    suspend fun loadDevices() {
        Logger2.infoWithTag(logTag, "load cards.")
        // Unlike the listener path, the caller suspends until this rebuild has been emitted.
        withContext(singleDispatcher) {
            emitCards()
        }
    }
}
