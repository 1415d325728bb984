/*
 * Describes one device with read-only properties plus a few setters that change the object in
 * place: name, pictures, shortcuts, connect state, battery and TSL items, and the card-data icon
 * flag. Setting a value changes only this object. Callers that need the change kept, such as
 * DeviceLocalDao, save the device to the store afterwards. The other code reads this interface,
 * never the concrete class.
 */
package app.core

import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceEventMessage
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.model.CardSpec

/**
 * A device as every process sees it, whatever its source (Bluetooth, smart home, synergy,
 * device app). DeviceInfo is the one implementation.
 */
interface Device {
    val deviceId: String
    /**
     * Hidden-card filtering (filterHidden) matches the hidden ids against this id, not against
     * deviceId.
     */
    val myDeviceId: String
    val deviceName: String
    fun setDeviceName(newName: String)
    val devicePictureUrl: String
    fun setDevicePictureUrl(url: String)
    val rawDevicePictureUrl: String?
    fun setRawDevicePictureUrl(url: String)
    val deviceIconId: String
    val deviceShortCuts: List<Shortcut>
    fun setDeviceShortCuts(list: List<Shortcut>)
    val deviceProductId: String
    val deviceModelId: String
    val macAddress: String
    /**
     * DefaultDeviceStatusProducer gives CONNECTING, COORDINATED and CONNECTED their own texts and
     * shows every other state as offline.
     */
    val deviceConnectState: ConnectState
    val isConnected: Boolean
    /**
     * DeviceLocalDao.updateConnectState calls this or setDisconnected, then saves the device and
     * calls store.updateConnectionState so that observers learn of the change.
     */
    fun setConnected()
    fun setDisconnected()
    fun setDisOnline()
    val sourceType: SourceType
    val deviceType: DeviceType
    val secondaryType: Int?
    val deviceExtraMap: Map<String, Any>?
    val deviceDetailUri: String?
    val deviceAppPackage: String
    val deviceSubTitle: String
    val deviceOwnerType: Int?
    val deviceMask: Int
    var deviceUpdateTime: Long
    var deviceCreateTime: Long
    val isShortcutNeedLoading: Boolean
    val isActive: Boolean
    val isUsing: Boolean
    val isHeadsetUsing: Boolean
    val status: Int
    val statusData: DeviceInfo.DeviceStatusData?
    val deviceEventInfo: DeviceEventMessage?
    var deviceCardData: DeviceInfo.CardData?
    fun setBatteryList(list: List<BatteryInfo>, lsitTSLItem: List<TSLItem>)
    val batteryList: List<BatteryInfo>
    val tSLItemList: List<TSLItem>?
    fun getLinkageVersion(): Int
    fun getFeature(): Int
    fun getAutoSwitch(): Boolean
    fun getConnectProtocol(): Int
    fun getIsSeedingCardDataIcon(): Boolean
    fun setIsSeedingCardDataIcon(isSeedingCardDataIcon: Boolean)
    val isSingleConnectLinkageVersion: Boolean
    /**
     * Together with isConnected, this decides whether the audio linkage may make the headset
     * active (DeviceListConverter.canSetActive), and isActive then decides whether it may be made
     * inactive.
     */
    val isMultiConnectLinkageVersion: Boolean
    fun isSupportCardType(cardSpec: CardSpec): Boolean
    val isSupportBlueToothDevice: Boolean
    val isSupportDeviceLinkage: Boolean
    val isSupportMultiConnect: Boolean
    val isSynergyDevice: Boolean
    val isSupportAutoConnectByBle: Boolean
    val isSupportPogoPin: Boolean
    val isSupportNoiseCanceling: Boolean
    val isSupportSmartHomeDevice: Boolean
    val isSupportSetAlias: Boolean
    val isCardShouldDispatchShowEvent: Boolean
}
