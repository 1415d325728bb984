/*
 * Tracks which Bluetooth device addresses are being watched and decides which add and update
 * events reach a DeviceCallback. onDeviceAdd filters through shouldUpdate unless forced, fills in
 * a missing single battery level, notifies the callback and then starts monitoring the device's
 * mac. onDeviceUpdated forwards only for addresses already in the monitored set, so an update is
 * dropped until an add or monitorDevice has registered that address. removeBond unbonds the
 * device, stops monitoring it and reports the removal.
 */
package app.core

import android.text.TextUtils
import com.heytap.mydevices.core.bluetooth.BluetoothDeviceExt
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.TSLItem
import java.util.concurrent.CopyOnWriteArraySet

class DeviceMonitor(
    private val devicesDbUsecase: DeviceLocalDao,
    private val blueToothAction: HomeDataSource,
) {
    /**
     * A copy-on-write set lets the update log iterate it while other calls add or remove
     * addresses, and it ignores duplicate additions.
     */
    private val devicesToMonitor = CopyOnWriteArraySet<String>()

    fun monitorDevice(deviceAddress: String) {
        // The add would already ignore a duplicate, so the check only keeps the log from repeating
        // for an address that is already watched.
        if (!devicesToMonitor.contains(deviceAddress)) {
            devicesToMonitor.add(deviceAddress)
            Logger2.d(TAG, "Added device ${AddressMasker.mask(deviceAddress)} to monitoring list")
        }
    }

    /**
     * With force set, the shouldUpdate filter is bypassed; when filtered out, nothing happens at
     * all, so there is no callback and the mac is not monitored.
     */
    fun onDeviceAdd(deviceInfo: DeviceInfo, callback: DeviceCallback?, force: Boolean) {
        val dbDevices: List<Device> = devicesDbUsecase.getAllDevices()
        Logger2.d(
            TAG,
            "onDeviceAdd dbDevices = $dbDevices, " +
                    "deviceInfo = $deviceInfo, linkedDeviceMap = ${OplusBluetoothAdapterWrapper.metadataCache[deviceInfo.mac]}"
        )
        if (!shouldUpdate(deviceInfo) && !force) return

        // add device 也要做电量补偿
        if (deviceInfo.deviceType == DeviceType.BTDEVICE && deviceInfo.batteryList.size == 1) {
            val battery = deviceInfo.batteryList[0].value
            Logger2.i(TAG, "onDeviceInfoChanged, onDeviceAdd batteryLevel = $battery")
            // A level of -1 means unknown, so the list is rebuilt from the adapter's battery
            // level; lists with zero or several entries, or a known level such as 40, are left as
            // they are.
            if (battery == -1) {
                deviceInfo.setBatteryList(
                    BluetoothDeviceExt.getSingleBatteryInfo(deviceInfo.macAddress),
                    listOf(
                        TSLItem(
                            "batteryLevel_1280_1",
                            OplusBluetoothAdapterWrapper.getBatteryLevel(deviceInfo.macAddress)
                        )
                    )
                )
            }
        }
        Logger2.i(TAG, "onDeviceAdd  $deviceInfo, devices $dbDevices")
        callback?.onDeviceAdded(deviceInfo)

        // Registering after the callback lets later onDeviceUpdated calls for this mac pass; a
        // null mac is never monitored.
        deviceInfo.mac?.let { monitorDevice(it) }
    }

    fun onDeviceUpdated(deviceInfo: DeviceInfo, callback: DeviceCallback?) {
        Logger2.d(
            TAG,
            "devicesToMonitor = ${devicesToMonitor.map { 
                AddressMasker.mask(it) 
            }}, deviceInfo.mac = ${
                deviceInfo.mac?.let { 
                    AddressMasker.mask(it) 
                }
            }"
        )

        // Both conditions must hold, and a null mac is simply not found in the set.
        if (devicesToMonitor.contains(deviceInfo.mac) && shouldUpdate(deviceInfo)) {
            Logger2.i(TAG, "shouldUpdate onDeviceUpdated  $deviceInfo")
            callback?.onDeviceUpdated(deviceInfo)
        }
    }

    /**
     * Returns either the failure string from ResultFactory with code 1 or the device name; on
     * failure, monitoring and the callback are left untouched.
     */
    fun removeBond(device: Device, callback: DeviceCallback?): String {
        Logger2.i(TAG, "remove bond, device = $device")
        val isRemove = OplusBluetoothAdapterWrapper.removeBond(device.macAddress)
        if (!isRemove) {
            return ResultFactory.failure(
                1,
                message = "",
            )
        }
        // After removal, updates for this address are ignored until it is added again.
        stopMonitoring(device.macAddress)
        callback?.onDeviceRemoved(device.myDeviceId)
        return blueToothAction.getDeviceName(device)
    }

    fun stopMonitoring(deviceAddress: String) {
        devicesToMonitor.remove(deviceAddress)
        Logger2.d(TAG, "Removed device ${AddressMasker.mask(deviceAddress)} from monitoring list")
    }

    /**
     * 根据设备信息判断是否应该更新设备信息
     * @param info 设备信息
     * @return 如果需要更新返回true，否则返回false
     */
    private fun shouldUpdate(info: DeviceInfo): Boolean {
        // The result is false only when the id is non-empty, the cache is non-empty and the id
        // maps to a non-false value, for example {id to true}; {id to false} or a missing id gives
        // true.
        Logger2.i(TAG, "shouldAndOrUpdate linkedDeviceMap = ${OplusBluetoothAdapterWrapper.metadataCache} ")
        Logger2.d(TAG, "shouldAndOrUpdate deviceInfo = $info ")

        // 1. 如果没有id，直接返回true
        if (TextUtils.isEmpty(info.id)) {
            return true
        }

        // 2. linkedMap 中没有该设备、值为 false 或 linkedMap 为空时返回true
        return !OplusBluetoothAdapterWrapper.metadataCache.containsKey(info.id) ||
                OplusBluetoothAdapterWrapper.metadataCache[info.id] == false ||
                OplusBluetoothAdapterWrapper.metadataCache.isEmpty()
    }

    companion object {
        private const val TAG = "DeviceAggregation"
    }
}
