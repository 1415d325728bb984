/*
 * DeviceInfo is a mutable device record that backs the Device interface, mostly by reading and
 * writing its own constructor fields. Several answers are derived rather than stored: bit tests on
 * feature, linkageVersion and supportCardType; a fallback connection state and model id; and a
 * device type that depends on the smart-home bit. DeviceStatusData holds battery, use-state and
 * status values, and several getters read them through a nullable reference. toString masks
 * identifiers before printing, while equals and hashCode are written out by hand over every
 * constructor property.
 */
package com.oplus.mydevices.domain.entities.device

import app.core.AddressMasker
import app.core.Device
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu
import com.oplus.mydevices.domain.entities.compat.UseState
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.model.CategoryCodeKt

/**
 * 设备类
 */
data class DeviceInfo(
    /**
     *设备 id
     */
    val id: String,
    /**
     *设备名称
     */
    var name: String = "",
    /**
     *设备图标地址
     */
    var icon: String = "",
    /**
     *设备原始图标地址
     */
    var rawIcon: String? = null,

    /**
     *设备皮肤图标地址
     */
    var iconId: String = "",
    /**
     *设备类型id
     */
    var modelId: String = "",
    /**
     *设备ip
     */
    var ip: String? = null,

    /**
     *设备mac
     */
    var mac: String? = null,

    /**
     *设备produceId
     */
    var productId: String? = null,

    /**
     *设备categoryCode 一级类型
     */
    var categoryCode: String? = null,

    /**
     * 设备是否在线
     */

    var online: Boolean = false,

    /**
     * 设备是否已经认证
     */

    var authState: Boolean = true,

    /**
     * 连接状态
     */

    var connectState: ConnectState? = null,

    /**
     *创建时间
     */
    var createTime: Long = 0,//long

    /**
     *更新时间
     */
    var updateTime: Long = 0,//long

    /**
     *时间错误
     */
    var systemTimeError: Boolean = false,

    /**
     *子title
     */
    var subTitle: String? = null,

    /**
     *应用包名
     */
    var packageName: String? = null,

    /**
     *子设备 上一级设备id
     */
    var parentDeviceId: String? = null,

    /**
     *厂商code
     */
    var manufacturerCode: String? = null,

    var roomName: String? = null,
    var roomId: String? = null,
    var detailUri: String? = null,
    var supportCardType: Int = 0,
    var tslList: List<TSLItem>? = null,
    var eventMessage: EventMessage? = null,
    var extraMap: Map<String, Any>? = null,
    var shortcuts: List<Shortcut> = emptyList(),
    var deviceStatusData: DeviceStatusData? = null,
    var ownerType: Int? = null,

    var mask: Int = -1,

    private var linkageVersion: Int = 0,

    private var feature: Int = 0,

    private var autoSwitch: Boolean = true,

    private var connectProtocol: Int = 0,

    private val type: DeviceType? = null,
    private var source: SourceType? = null,

    //UI 卡片数据
    private var cardData: CardData? = null,

    private val deviceSecondaryType: Int? = null,

    private val deviceEventMessage: DeviceEventMessage? = null,

    private var isSeedingCardDataIcon: Boolean = false

) : Device {

    // Both deviceId and myDeviceId return the same id field, so either can be used as the key.
    override val deviceId: String
        get() = id

    override val deviceName: String
        get() = name

    // This mutates name in place; name takes part in equals and hashCode, so renaming an instance
    // already stored in a hash-based collection changes its hash.
    override fun setDeviceName(newName: String) {
        name = newName
    }

    override val devicePictureUrl: String
        get() = icon

    override fun setDevicePictureUrl(url: String) {
        icon = url
    }

    override val rawDevicePictureUrl: String?
        get() = rawIcon

    // The parameter is non-null, so once rawIcon has a value this setter cannot reset it to null.
    override fun setRawDevicePictureUrl(url: String) {
        rawIcon = url
    }

    override val deviceShortCuts: List<Shortcut>
        get() = shortcuts

    override fun setDeviceShortCuts(list: List<Shortcut>) {
        shortcuts = list
    }

    // A null productId is reported as an empty string, and macAddress does the same for a null
    // mac, so callers never see null from these two.
    override val deviceProductId: String
        get() = productId ?: ""

    override val macAddress: String
        get() = mac ?: ""

    // An explicitly stored connectState always wins. When it is null, the smart-home bit picks the
    // default: with feature = 0x40 the result is OFF_LINE, and with feature = 0 it is
    // DISCONNECTED.
    override val deviceConnectState: ConnectState
        get() = connectState ?: if (isSupportSmartHomeDevice) {
            ConnectState.OFF_LINE
        } else ConnectState.DISCONNECTED

    // Only online is read here, not connectState. setConnected and setDisconnected update both
    // together, but setDisOnline clears only online.
    override val isConnected: Boolean
        get() = online

    override val sourceType: SourceType
        get() = source ?: SourceType.UNKNOWN

    override val deviceExtraMap: Map<String, Any>?
        get() = extraMap

    // For a blank modelId, including one with only whitespace, the id is built from type's
    // typeName. With a null type, the string template yields "null-common-model". Underscores are
    // then replaced in either case, so "ab_cd" becomes "ab-cd".
    override val deviceModelId: String
        get() {
            val defaultModelId = "${type?.typeName}-common-model"
            val modelId = if (modelId.isBlank()) defaultModelId else modelId
            return modelId.replace("_", "-")
        }

    // Sets connectState and online together, so deviceConnectState and isConnected agree
    // afterwards.
    override fun setConnected() {
        connectState = ConnectState.CONNECTED
        online = true
    }

    // Mirrors setConnected: it clears both fields so the two views stay in step.
    override fun setDisconnected() {
        connectState = ConnectState.DISCONNECTED
        online = false
    }

    // The check uses the raw type field, so a smart-home device whose derived deviceType is CAR
    // does not count here.
    override val isShortcutNeedLoading: Boolean
        get() = type == DeviceType.CAR

    override val deviceDetailUri: String?
        get() = detailUri

    // Each feature flag tests one independent bit: 0x1 linkage, 0x2 multi-connect, 0x4 noise
    // canceling, 0x8/0x10/0x20 alias, 0x40 smart home, 0x100 synergy, 0x200 BLE auto-connect,
    // 0x400 pogo pin and 0x800 Bluetooth. For example, feature = 0x841 reports Bluetooth, linkage
    // and smart home all as true.
    override val isSupportBlueToothDevice: Boolean
        get() = (feature and 0x800) == 0x800

    override val isSupportDeviceLinkage: Boolean
        get() = (feature and 0x1) == 0x1

    override val isSupportMultiConnect: Boolean
        get() = (feature and 0x2) == 0x2

    override val isSynergyDevice: Boolean
        get() = (feature and 0x100) == 0x100

    override val isSupportAutoConnectByBle: Boolean
        get() = (feature and 0x200) == 0x200

    // Only online changes here; connectState is left as it was, so deviceConnectState can still
    // report CONNECTED while isConnected is false.
    override fun setDisOnline() {
        online = false
    }

    /**
     * 设备是否活跃激活
     */

    override val isActive: Boolean
        get() = deviceStatusData?.isActive ?: false

    // For smart-home devices (bit 0x40), the type comes from categoryCode and the type field is
    // ignored. Otherwise the type field is used, or OTHER when it is null.
    override val deviceType: DeviceType
        get() {
            return if (isSupportSmartHomeDevice) {
                CategoryCodeKt.categoryCode2DeviceType(categoryCode)
            } else {
                type ?: DeviceType.OTHER
            }
        }


    //----------------协议组相关属性--------------

    override fun setBatteryList(list: List<BatteryInfo>, lsitTSLItem: List<TSLItem>) {
        // When deviceStatusData is null, the battery list is not stored and batteryList keeps
        // returning empty. tslList is replaced either way.
        deviceStatusData?.batteryList = list
        tslList = lsitTSLItem
    }

    // Reads through deviceStatusData, so it yields an empty list rather than null when no status
    // data exists.
    override val batteryList: List<BatteryInfo>
        get() = deviceStatusData?.batteryList ?: emptyList()

    // Defaults to 0 when there is no status data, so 0 cannot be told apart from a missing status.
    override val status: Int
        get() = deviceStatusData?.status ?: 0

    override val tSLItemList: List<TSLItem>?
        get() = this.tslList

    override fun getLinkageVersion(): Int = linkageVersion

    override fun getFeature(): Int = feature

    override fun getAutoSwitch(): Boolean = autoSwitch

    override fun getConnectProtocol(): Int = connectProtocol

    override fun getIsSeedingCardDataIcon(): Boolean = isSeedingCardDataIcon

    override fun setIsSeedingCardDataIcon(isSeedingCardDataIcon: Boolean) {
        this.isSeedingCardDataIcon = isSeedingCardDataIcon
    }

    // Infix `and` binds tighter than `==` in Kotlin, so this is (linkageVersion and 1) == 1. A
    // linkageVersion of 3 makes both this flag and the multi-connect flag true.
    override val isSingleConnectLinkageVersion: Boolean
        get() = linkageVersion and 1 == 1

    override val isMultiConnectLinkageVersion: Boolean
        get() = linkageVersion and 2 == 2

    // supportCardType is a bit set with SMALL = 1, MEDIUM = 2 and LARGE = 4. A value of 5 supports
    // SMALL and LARGE but not MEDIUM. Any other CardSpec returns false.
    override fun isSupportCardType(cardSpec: CardSpec): Boolean {
        return when (cardSpec) {
            CardSpec.SMALL -> supportCardType and 1 == 1
            CardSpec.MEDIUM -> supportCardType and 2 == 2
            CardSpec.LARGE -> supportCardType and 4 == 4
            else -> false
        }
    }

    override val isSupportPogoPin: Boolean
        get() = (feature and 0x400) == 0x400

    override val isSupportNoiseCanceling: Boolean
        get() = (feature and 0x4) == 0x4

    override val isSupportSmartHomeDevice: Boolean
        get() = (feature and 0x40) == 0x40

    // True if any of bits 0x8, 0x10 or 0x20 is set, or bit 0x800. As a result, every device with
    // the Bluetooth bit also reports alias support.
    override val isSupportSetAlias: Boolean
        get() = ((feature and 0x8) == 0x8) ||
                ((feature and 0x10) == 0x10) ||
                ((feature and 0x20) == 0x20) ||
                (feature and 0x800) == 0x800

    // Unlike isShortcutNeedLoading, this uses the derived deviceType, so for smart-home devices
    // the answer depends on the categoryCode mapping. It also requires status data whose useState
    // is USED.
    override val isHeadsetUsing: Boolean
        get() = deviceType == DeviceType.HEADSET && deviceStatusData?.useState == UseState.USED

    // A null deviceStatusData or a null useState both give false.
    override val isUsing: Boolean
        get() = deviceStatusData?.useState == UseState.USED


    override val deviceMask: Int
        get() = mask

    // deviceUpdateTime is a read-write view of updateTime, so assigning it changes equals and
    // hashCode results.
    override var deviceUpdateTime: Long
        get() = updateTime
        set(value) {
            updateTime = value
        }

    override val deviceIconId: String
        get() = iconId

    override val secondaryType: Int?
        get() = deviceSecondaryType

    // deviceCardData is a read-write view of the private cardData field.
    override var deviceCardData: CardData?
        get() = cardData
        set(value) {
            cardData = value
        }

    override val myDeviceId: String
        get() = id

    // A null packageName is returned as an empty string.
    override val deviceAppPackage: String
        get() = packageName.orEmpty()

    override val statusData: DeviceStatusData?
        get() = deviceStatusData

    override val deviceEventInfo: DeviceEventMessage?
        get() = deviceEventMessage

    override val deviceSubTitle: String
        get() = subTitle.orEmpty()

    override var deviceCreateTime: Long
        get() = createTime
        set(value) {
            createTime = value
        }

    override val deviceOwnerType: Int?
        get() = ownerType

    // The raw type field decides this: TV never dispatches, CAR always does, and every other type,
    // including a null type, follows online.
    override val isCardShouldDispatchShowEvent: Boolean
        get() = if (type == DeviceType.TV) {
            false
        } else if (type == DeviceType.CAR) {
            true
        } else {
            isConnected
        }

    // CardData is an immutable card payload: a style code, an icon resource int and the shortcut
    // menus to show.
    data class CardData(
        val cardStyle: Int,
        val deviceIcon: Int,
        val shortcuts: List<ShortcutMenu>
    )

    // DeviceStatusData is mutable and held by reference. setBatteryList writes into it directly,
    // so any holder of the same instance sees that change. Its generated equals and hashCode cover
    // all ten fields.
    data class DeviceStatusData(
        var versionCode: Long = 0,// long
        var versionName: String = "",
        var batteryList: List<BatteryInfo> = emptyList(),
        var isActive: Boolean = false,
        var useState: UseState? = null,
        var synergyCoordinationType: SynergyCoordinationState? = null,
        var tvProtocolType: TVProtocolType? = null,
        var status: Int = 0,
        var timestamp: Long = 0,
        var data: String = ""
    ) {
        /**
         * The data field goes through maskSensitive before printing. synergyCoordinationType and
         * tvProtocolType are left out of the text, though they still count in equals.
         */
        override fun toString(): String {
            return "DeviceStatusData(versionCode=$versionCode, " +
                    "versionName='$versionName', " +
                    "batteryList=$batteryList, " +
                    "isActive=$isActive, " +
                    "useState=$useState, " +
                    "status=$status, " +
                    "timestamp=$timestamp, " +
                    "data='${AddressMasker.maskSensitive(data)}')"
        }
    }

    // id and name go through maskIdentifier and a non-null mac through maskSensitive. Other fields
    // print as they are, a null mac prints as "null", and fields such as icon, roomId, mask and
    // ownerType are not printed.
    override fun toString(): String {
        val deviceId = AddressMasker.maskIdentifier(id)
        val deviceName = AddressMasker.maskIdentifier(name)
        val deviceIp = ip
        val deviceMac = mac?.let { AddressMasker.maskSensitive(it) }
        val deviceModelId = modelId
        val deviceRoomName = roomName
        val deviceProdId = productId
        val deviceCategoryCode = categoryCode
        val devIsOnline = online
        val deviceConnState = connectState
        val deviceAppPkg = packageName
        val deviceCreationTime = createTime
        val deviceUpdateTime = updateTime
        val deviceExtra = extraMap
        val deviceSubTitle = subTitle
        val deviceTslList = tslList
        val deviceShortcutList = shortcuts
        val deviceFeature = feature
        val deviceLinkageVer = linkageVersion
        val deviceAutoSwitch = autoSwitch
        val deviceType = type
        val deviceSecType = deviceSecondaryType
        val deviceConnectProto = connectProtocol
        val eventInfo = deviceEventMessage
        val deviceSource = source
        val deviceStatus = deviceStatusData
        val cardContent = cardData
        return "DeviceInfo(id='$deviceId'," +
                " name='$deviceName', ip='$deviceIp', " +
                "mac='$deviceMac', " +
                "modelId='$deviceModelId', " +
                "roomName='$deviceRoomName', " +
                "productId='$deviceProdId', " +
                "categoryCode='$deviceCategoryCode', " +
                "online=$devIsOnline, " +
                "connectState=$deviceConnState, " +
                "packageName=$deviceAppPkg, " +
                "createTime=$deviceCreationTime, " +
                "updateTime=$deviceUpdateTime, " +
                "extraMap=$deviceExtra, " +
                "subTitle=$deviceSubTitle, " +
                "tslList=$deviceTslList, " +
                "shortcuts=$deviceShortcutList, " +
                "feature=$deviceFeature, linkageVersion=$deviceLinkageVer, " +
                "autoSwitch=$deviceAutoSwitch, " +
                "type=$deviceType, deviceSecondaryType=$deviceSecType, " +
                "connectProtocol=$deviceConnectProto," +
                " deviceEventMessage=$eventInfo, " +
                "source=$deviceSource, " +
                "deviceStatusData=$deviceStatus, " +
                "cardData=$cardContent)"
    }

    // Compares every constructor property, private ones included, in declaration order, and
    // returns at the first mismatch. Two devices with the same id but a different updateTime are
    // therefore not equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfo) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (rawIcon != other.rawIcon) return false
        if (iconId != other.iconId) return false
        if (modelId != other.modelId) return false
        if (ip != other.ip) return false
        if (mac != other.mac) return false
        if (productId != other.productId) return false
        if (categoryCode != other.categoryCode) return false
        if (online != other.online) return false
        if (authState != other.authState) return false
        if (connectState != other.connectState) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (systemTimeError != other.systemTimeError) return false
        if (subTitle != other.subTitle) return false
        if (packageName != other.packageName) return false
        if (parentDeviceId != other.parentDeviceId) return false
        if (manufacturerCode != other.manufacturerCode) return false
        if (roomName != other.roomName) return false
        if (roomId != other.roomId) return false
        if (detailUri != other.detailUri) return false
        if (supportCardType != other.supportCardType) return false
        if (tslList != other.tslList) return false
        if (eventMessage != other.eventMessage) return false
        if (extraMap != other.extraMap) return false
        if (shortcuts != other.shortcuts) return false
        if (deviceStatusData != other.deviceStatusData) return false
        if (ownerType != other.ownerType) return false
        if (mask != other.mask) return false
        if (linkageVersion != other.linkageVersion) return false
        if (feature != other.feature) return false
        if (autoSwitch != other.autoSwitch) return false
        if (connectProtocol != other.connectProtocol) return false
        if (type != other.type) return false
        if (source != other.source) return false
        if (cardData != other.cardData) return false
        if (deviceSecondaryType != other.deviceSecondaryType) return false
        if (deviceEventMessage != other.deviceEventMessage) return false
        if (isSeedingCardDataIcon != other.isSeedingCardDataIcon) return false

        return true
    }

    // Uses the usual 31-multiplier fold over the same fields as equals, with null counted as 0, so
    // equal instances hash equally. Because most fields are vars, mutating an instance after it is
    // placed in a HashMap or HashSet changes its hash.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + (rawIcon?.hashCode() ?: 0)
        result = 31 * result + iconId.hashCode()
        result = 31 * result + modelId.hashCode()
        result = 31 * result + (ip?.hashCode() ?: 0)
        result = 31 * result + (mac?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (categoryCode?.hashCode() ?: 0)
        result = 31 * result + online.hashCode()
        result = 31 * result + authState.hashCode()
        result = 31 * result + (connectState?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + systemTimeError.hashCode()
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (parentDeviceId?.hashCode() ?: 0)
        result = 31 * result + (manufacturerCode?.hashCode() ?: 0)
        result = 31 * result + (roomName?.hashCode() ?: 0)
        result = 31 * result + (roomId?.hashCode() ?: 0)
        result = 31 * result + (detailUri?.hashCode() ?: 0)
        result = 31 * result + supportCardType.hashCode()
        result = 31 * result + (tslList?.hashCode() ?: 0)
        result = 31 * result + (eventMessage?.hashCode() ?: 0)
        result = 31 * result + (extraMap?.hashCode() ?: 0)
        result = 31 * result + shortcuts.hashCode()
        result = 31 * result + (deviceStatusData?.hashCode() ?: 0)
        result = 31 * result + (ownerType?.hashCode() ?: 0)
        result = 31 * result + mask.hashCode()
        result = 31 * result + linkageVersion.hashCode()
        result = 31 * result + feature.hashCode()
        result = 31 * result + autoSwitch.hashCode()
        result = 31 * result + connectProtocol.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (cardData?.hashCode() ?: 0)
        result = 31 * result + (deviceSecondaryType?.hashCode() ?: 0)
        result = 31 * result + (deviceEventMessage?.hashCode() ?: 0)
        result = 31 * result + isSeedingCardDataIcon.hashCode()
        return result
    }
}
