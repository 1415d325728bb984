/*
 * Keeps the device ids bound to each card key through CardsBindingDao and resolves them to Device
 * objects from a snapshot of visible devices. Binding, removing and moving go straight to the dao.
 * The snapshot is filled from QuickCardDeviceApi the first time it is read while empty, or set
 * directly through setVisibleDevices.
 */
package app.core

/**
 * 卡片绑定管理类，用于管理卡片与设备的绑定关系。
 *
 */
class CardBindingManager(
    private val cardsBindingDao: CardsBindingDao,
    private val devicesDbUsecase: DeviceLocalDao,
    private val quickCardDeviceManager: QuickCardDeviceApi,
    private val visibleDevicesSnapshot: VisibleDevicesSnapshot = VisibleDevicesSnapshot()
) {
    class VisibleDevicesSnapshot {
        /**
         * Volatile so a list set on one thread is seen by readers on others; the setter stores its
         * own list, so later changes to the caller's list do not reach the snapshot.
         */
        @Volatile
        var devices: List<Device> = emptyList()
            set(value) {
                field = value.toList()
            }
    }

    /**
     * 绑定多个设备到卡片
     */
    fun bindMultipleDevices(deviceIdList: List<String>, widgetCode: String) {
        cardsBindingDao.save(widgetCode, deviceIdList)
        Logger2.logger.info(TAG, "Bound multiple devices: $deviceIdList to card: $widgetCode")
    }
    /**
     * 绑定单个设备到卡片
     */
    fun bindDevice(deviceId: String, widgetCode: String) {
        cardsBindingDao.save(widgetCode, deviceId)
        Logger2.logger.info(TAG, "Bound single device: $deviceId to card: $widgetCode")
    }

    /**
     * 从卡片获取设备
     */
    fun getDevicesForCard(widgetCode: String): List<Device> {
        // No binding and an empty binding both return an empty list without touching the snapshot
        // or the api.
        val ids = getBoundDeviceIds(widgetCode)?.toList().orEmpty()
        if (ids.isEmpty()) return emptyList()
        val visibleDevices = getVisibleDevices()
        // If two devices share a myDeviceId, the later one wins.
        val deviceMap = visibleDevices.associateBy { it.myDeviceId }
        // Keeps the bound order and drops ids with no visible device, e.g. bound [a, b, c] with
        // only a and c visible gives [a, c].
        return ids.mapNotNull { id -> deviceMap[id] }
    }

    /**
     * 获取卡片绑定的设备 ID
     */
    fun getBoundDeviceIds(widgetCode: String): List<String>? {
        return cardsBindingDao.find(widgetCode)
    }

    /**
     * 从 ID 获取设备
     */
    fun getDevice(deviceId: String): Device? {
        // Reads the local device dao rather than the snapshot, so it can return a device that is
        // not visible.
        return devicesDbUsecase.getDevice(deviceId)
    }

    /**
     * 获取可见设备，缓存为空时从 quickCardDeviceManager 获取
     */
    fun getVisibleDevices(): List<Device> {
        var visibleDevices = visibleDevicesSnapshot.devices
        // An empty snapshot counts as unfilled, so if the api also returns no devices it is asked
        // again on every call.
        if (visibleDevices.isEmpty()) {
            visibleDevices = quickCardDeviceManager.allDevices
            visibleDevicesSnapshot.devices = visibleDevices
        }
        return visibleDevices
    }

    /**
     * 获取缓存的设备
     */
    fun getCachedDevices(): List<Device> {
        // Unlike getVisibleDevices, never queries the api, so it can be empty.
        return visibleDevicesSnapshot.devices
    }

    //移除卡片绑定的设备信息
    fun removeBinding(widgetCode: String) {
        cardsBindingDao.remove(widgetCode)
        Logger2.logger.info(TAG, "Removed binding for card: $widgetCode")
    }

    /**
     * 将绑定关系从旧的卡片和设备对应关系迁移到新的卡片和设备对应关系
     */
    fun moveBinding(oldKey: String, newKey: String): List<String> {
        return cardsBindingDao.replace(oldKey, newKey)
    }

    /**
     * 直接设置缓存的设备。
     */
    fun setVisibleDevices(devices: List<Device>) {
        visibleDevicesSnapshot.devices = devices
    }

    companion object {
        private const val TAG = "CardBindingManager"
    }
}
