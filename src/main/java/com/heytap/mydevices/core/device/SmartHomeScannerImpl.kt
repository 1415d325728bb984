/*
 * Relays smart-home device changes to a bound DeviceCallback, comparing them with the smart-home
 * devices held by the DeviceRegistry. bind registers a command handler with InterProcessorPool and
 * stores the observer; before that, every notification is dropped because each call goes through
 * observer?. Incoming JSON strings are parsed into DeviceInfo, given an icon URI, and reported as
 * added, updated or removed. Devices with empty names are counted in main-page statistics. stop
 * removes the pool entry under a fixed key.
 */
package com.heytap.mydevices.core.device

import app.core.AddressMasker
import app.core.DeviceCallback
import app.core.Device
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import app.core.SmartHomeScanner
import app.core.JsonUtils
import app.core.Logger2
import app.core.SmartHomeCommandHandler
import app.core.ScannerResultCallback
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool

class SmartHomeScannerImpl(devicesManagerUsecase: DeviceRegistry, deviceIconConverter: DeviceIconConverterApi) :
    SmartHomeScanner {

    private val devicesManager = devicesManagerUsecase
    private var observer: DeviceCallback? = null
    private val deviceIconConverter = deviceIconConverter

    /**
     * The handler receives this scanner and is created lazily, on the first bind.
     */
    private val smartHomeProcessor by lazy {
        SmartHomeCommandHandler(this)
    }

    companion object {

		private const val TAG = "SmartHomeScannerImpl"
    }

    /**
     * Marks each registry device whose myDeviceId is in the list offline and pushes it as an
     * update; ids with no registry match are ignored.
     */
    override fun setIpList(deviceIdList: MutableList<String>) {
        val deviceList = devicesManager.devices.filter {
            deviceIdList.contains(it.myDeviceId)
        }.map {
            it.setDisOnline()
            it
        }
        if (deviceList.isEmpty()) {
            Logger2.warn(TAG, "no need to loading")
            return
        }
        updateAllDevices(deviceList)
        deviceList.forEach {
            if (it.deviceName.isEmpty()) {
                DeviceMainPageEvent.deviceNoNameCount(it.deviceType.toString())
            }
        }
    }

    /**
     * The processor is registered before the observer is stored, and a second bind replaces the
     * observer.
     */
    override fun bind(observer: DeviceCallback, result: ScannerResultCallback) {
        Logger2.i(TAG, "register observer.")
        InterProcessorPool.register(smartHomeProcessor)
        this.observer = observer
    }

    private fun getDeviceList() {
        Logger2.d(TAG, "get device list.")

    }

    /**
     * Renames the first registry device with a matching id and notifies the observer with that
     * same object cast to DeviceInfo.
     */
    override fun setGslbValue(deviceId: String, newName: String) {
        val currentCard = devicesManager.devices.find {
            it.myDeviceId == deviceId
        }
        if (currentCard != null) {
            currentCard.setDeviceName(newName)
            // The check runs after renaming, so an empty newName is counted.
            if (currentCard.deviceName.isEmpty()) {
                DeviceMainPageEvent.deviceNoNameCount(currentCard.deviceType.toString())
            }
            observer?.onDeviceUpdated(currentCard as DeviceInfo)
        } else {
            Logger2.warn(TAG, "can not find current rename card.")
        }
    }

    override fun stop() {
        Logger2.i(TAG, "onCleared")
        InterProcessorPool.remove("smart_home_manage")
    }

    override fun scan() {
        getDeviceList()
    }

    /**
     * Parses one device JSON string and reports it as an update; empty input or a parse exception
     * is logged and nothing is sent.
     */
    override fun setUrl(device: String) {
        if (device.isEmpty()) {
            Logger2.warn(
                TAG,
                "onDeviceStatusChanged" + ", device is empty"
            )
            return
        }
        try {
            val deviceUpdate = JsonUtils.fromJson(
                device,
                DeviceInfo::class.java
            )
            deviceUpdate?.let { deviceInfo ->
                deviceInfo.icon = deviceIconConverter.getIconUri(deviceInfo)
                observer?.onDeviceUpdated(deviceInfo)
                // The `== true` comparison means a null name is not counted.
                if (deviceInfo.name?.isEmpty() == true) {
                    DeviceMainPageEvent.deviceNoNameCount(deviceInfo.deviceType.toString())
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "onDeviceStatusChanged" + " error!", e)
        }
    }

    /**
     * Returns false with no callbacks when the registry has no smart-home devices or nothing is
     * bound; otherwise it reports each of them as removed and returns true.
     */
    override fun isNeedUse(): Boolean {
        Logger2.i(TAG, "onDeviceCleared")
        val smartDevices = devicesManager.devices.filter {
            it.isSupportSmartHomeDevice
        }
        if (smartDevices.isEmpty()) {
            return false
        }
        if (observer == null) {
            return false
        }
        smartDevices.forEach {
            observer?.onDeviceRemoved(it.myDeviceId)
        }
        return true
    }

    override fun resume() {
        Logger2.i(TAG, "onDevicesLoaded")
    }

    override fun setDomain(deviceId: String) {
        Logger2.i(TAG, "on device removed.")
        // The id is forwarded without checking the registry.
        observer?.onDeviceRemoved(deviceId)
    }

    fun updateAllDevices(devices: List<Device>) {
        Logger2.i(TAG, "updateAllDevices")
        devices.forEach { device ->
            observer?.onDeviceUpdated(device as DeviceInfo)
        }
    }

    /**
     * Treats the list as the full current set, with one JSON string per device.
     */
    override fun setResultIps(deviceList: MutableList<String>) {
        Logger2.i(
            TAG,
            "on device change. " + AddressMasker.mask(
                AddressMasker.format(deviceList.toString())
            )
        )
        // The outer catch covers failures in the icon lookup or the observer calls; events sent
        // before such a failure stay sent.
        try {
            //解析设备
            var parseFailed = false
            // Each entry is parsed on its own, so a bad entry is skipped while the others are
            // still reported, and parseFailed records the skip.
            val deviceInfoList = deviceList.mapNotNull {
                try {
                    JsonUtils.fromJson(it, DeviceInfo::class.java)
                } catch (e: Exception) {
                    Logger2.error(TAG, "onDeviceChanged parse error!", e)
                    parseFailed = true
                    null
                }
            }.toList()
            //获取手机列表中的设备列表
            val oldDeviceIds = devicesManager.devices.filter {
                it.isSupportSmartHomeDevice
            }.map {
                it.myDeviceId
            }
            val newDeviceIds = mutableListOf<String>()
            // Ids already among the old smart-home ids become updates and the rest become
            // additions: with old [A, B] and new [B, C], B is updated and C is added.
            deviceInfoList.forEach { deviceInfo ->
                newDeviceIds.add(deviceInfo.myDeviceId)
                //解析图片
                deviceInfo.icon = deviceIconConverter.getIconUri(deviceInfo)
                //设备更新 or 设备新增
                if (oldDeviceIds.contains(deviceInfo.myDeviceId)) {
                    observer?.onDeviceUpdated(deviceInfo)
                } else {
                    observer?.onDeviceAdded(deviceInfo)
                }
                if (deviceInfo.name.isEmpty()) {
                    DeviceMainPageEvent.deviceNoNameCount(deviceInfo.deviceType.toString())
                }
            }
            // Continuing the example, A is the only id to remove.
            val needRemoveDeviceIds = oldDeviceIds.filter { oldDeviceId ->
                !newDeviceIds.contains(oldDeviceId)
            }
            // Removals are skipped if any entry failed to parse, since an absent id may belong to
            // the unparsed entry: with old [A, B] and entries [valid B, broken], B is updated and
            // A is kept.
            if (!parseFailed) {
                needRemoveDeviceIds.forEach { needRemoveDeviceId ->
                    observer?.onDeviceRemoved(needRemoveDeviceId)
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "onDeviceChanged trans error!", e)
        }
    }
}
