/*
 * Converts smart-home platform beans into the app's domain objects, such as connection states,
 * device types, card models, device info, shortcuts and statistics records. Every method is
 * stateless and static on one object, so calls need no order. The list-bean path builds a
 * DeviceInfo by packing the status bean's texts and flags into a JSON string for deviceStatusData.
 * The info-bean path copies fields directly and adds property items and the latest event when a
 * status bean is passed.
 */
package app.core

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.statistics.bean.SmartHomeCardInfo
import com.heytap.mydevices.statistics.bean.SmartHomeClickDetails
import com.heytap.smarthome.iot.api.comm.DeviceConstant
import com.heytap.smarthome.iot.api.mydevice.bean.ComponentExtraStrBean
import com.heytap.smarthome.iot.api.mydevice.bean.DeviceInfoShortcut
import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew
import com.heytap.smarthome.iot.api.platform.bean.WhiteListBean
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.EventMessage
import com.oplus.mydevices.domain.entities.device.SmartHomeStatusData
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSource
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.model.ProductInfo
import com.oplus.mydevices.domain.entities.model.Property

object DeviceMapper {

    // ---- ConnectState ----

    @JvmStatic
    fun toConnectState(statusBean: MyDeviceStatusBeanNew): ConnectState {
        // A device counts as online only when it is both online and approved, so an online device
        // that is not approved maps to OFF_LINE.
        return if (statusBean.isOnline && statusBean.isApproval) ConnectState.ON_LINE else ConnectState.OFF_LINE
    }

    @JvmStatic
    fun connectStateFromOnline(isOnline: Boolean): ConnectState {
        return if (isOnline) ConnectState.ON_LINE else ConnectState.OFF_LINE
    }

    // ---- DeviceType ----

    @JvmStatic
    fun toDeviceType(bean: MyDeviceListBean): DeviceType {
        // Any category code other than these three falls to OTHER.
        return when (bean.categoryCode) {
            DeviceConstant.categoryCodeLamp -> DeviceType.LAMP
            DeviceConstant.categoryCodeAirconditioning -> DeviceType.AIR_CONDITIONER
            DeviceConstant.categoryCodeCamera -> DeviceType.CAMERA
            else -> DeviceType.OTHER
        }
    }

    // ---- CardModel parsing ----

    @JvmStatic
    fun toCardModel(cards: String, productId: String, cardSpec: CardSpec): CardModel? {
        // The card JSON is parsed first. Its component field holds a second JSON string, the
        // property list, which is parsed on its own below.
        val cardModels = JsonUtils.fromJson(cards, CardModel::class.java)
        AppLogger.logger.verbose("SmartHomeMapper", "toCardModel: $cardModels")
        try {
            val type = object : TypeToken<List<Property?>?>() {}.type
            // LONG_OR_DOUBLE makes untyped numbers in property values come out as Long when
            // integral (3 becomes 3L) and as Double otherwise (2.5 stays 2.5). Gson's default
            // policy would turn both into Double.
            val propertyList = GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson<List<Property>>(cardModels?.component, type)
            cardModels?.properties = propertyList
        } catch (e: JsonSyntaxException) {
            AppLogger.logger.error("SmartHomeMapper", "toCardModel: ", e)
        }
        // Tagging with product id, spec and SERVER source happens after the property parse, so it
        // applies even when that parse failed. If the cards string could not be parsed at all,
        // null is returned.
        cardModels?.let {
            it.productId = productId
            it.spec = cardSpec
            it.source = CardSource.SERVER
        }
        return cardModels
    }

    // ---- ComponentExtra mapping ----

    @JvmStatic
    fun toClickDetails(extra: ComponentExtraStrBean, ertype: String?): SmartHomeClickDetails {
        // The ids are turned into text through string templates, while code, ertype and
        // controlPath fall back to empty strings when null.
        return SmartHomeClickDetails(
            "${extra.iid}",
            "${extra.ssid}",
            extra.code ?: "",
            ertype ?: "",
            extra.controlPath ?: ""
        )
    }

    // ---- MyDeviceListBean -> DeviceInfo ----

    @JvmStatic
    fun toDeviceInfoFromListBean(
        bean: MyDeviceListBean,
        statusBean: NetResponseDevicesStatusNew.DeviceStatusBeanNew?
    ): DeviceInfo {
        // Shortcuts are mapped only when a status bean exists and carries them; otherwise the
        // device gets an empty list.
        val shortCuts = statusBean?.shortcuts

        // With no status bean, every status text becomes empty and online is false, but approval
        // inside the JSON defaults to true while authState defaults to false. The whole
        // SmartHomeStatusData is serialized, and an empty string is stored if serialization yields
        // null. connectState and online both use isDeviceAvailable, and mac is always empty on
        // this path.
        return DeviceInfo(
            id = bean.deviceId ?: "",
            name = bean.deviceName,
            icon = bean.icon,
            productId = bean.productId,
            categoryCode = bean.categoryCode,
            roomName = statusBean?.roomName ?: "",
            roomId = statusBean?.roomId ?: "",
            detailUri = bean.detailUri,
            shortcuts = if (statusBean != null && shortCuts != null) {
                shortCuts.map { toShortcut(it) }
            } else {
                emptyList()
            },
            deviceStatusData = DeviceInfo.DeviceStatusData(
                data = JsonUtils.toJson(
                    SmartHomeStatusData(
                        smartCardStatusText = statusBean?.smallCardStatusText ?: "",
                        mediumCardStatusText = statusBean?.mediumCardStatusText ?: "",
                        homeCardStatusText = statusBean?.homeCardStatusText ?: "",
                        overallStatusText = statusBean?.overallStatusText ?: "",
                        prominentHint = statusBean?.prominentHint ?: "",
                        prominentValue = statusBean?.prominentValue ?: "",
                        controlComponent = JsonUtils.toJson(bean.componentExtra) ?: "",
                        approval = statusBean?.isApproval ?: true,
                        roomName = statusBean?.roomName ?: "",
                        pid = bean.productId ?: "",
                        categoryCode = bean.categoryCode ?: "",
                        manufacCode = bean.manufacturerCode ?: "",
                        online = statusBean?.isOnline == true,
                        notApprovalText = statusBean?.notApprovalText ?: "",
                    )
                ) ?: "",
            ),
            mac = "",
            connectState = connectStateFromOnline(isDeviceAvailable(statusBean)),
            online = isDeviceAvailable(statusBean),
            authState = statusBean?.isApproval == true,
            packageName = "com.heytap.smarthome",
            ownerType = null,
            feature = 64,
            type = toDeviceType(bean),
        )
    }

    // ---- MyDeviceInfoBeanNew -> DeviceInfo ----

    @JvmStatic
    fun toDeviceInfoFromInfoBean(
        infoBean: MyDeviceInfoBeanNew,
        statusBean: MyDeviceStatusBeanNew? = null
    ): DeviceInfo {
        // Fields are copied straight from the info bean. tslList and eventMessage stay null when
        // no status bean is given, because let is skipped on null. rawIcon and icon get the same
        // value.
        return DeviceInfo(
            id = infoBean.deviceId,
            name = infoBean.name,
            icon = infoBean.icon,
            rawIcon = infoBean.icon,
            productId = infoBean.productId,
            mac = infoBean.mac,
            roomName = infoBean.roomName,
            roomId = infoBean.roomId,
            detailUri = infoBean.detailUri,
            categoryCode = infoBean.categoryCode,
            createTime = infoBean.createTime,
            manufacturerCode = infoBean.manufacturerCode,
            packageName = "com.heytap.smarthome",
            ownerType = infoBean.ownerType,
            supportCardType = infoBean.uiCardUseSpecsInt,
            source = SourceType.SMARTHOME,
            tslList = statusBean?.let { toPropertyItems(it) },
            eventMessage = statusBean?.let { toEventMessage(it) },
            feature = 64,
        )
    }

    // ---- MyDeviceStatusBeanNew -> components ----

    @JvmStatic
    fun toEventMessage(statusBean: MyDeviceStatusBeanNew): EventMessage? {
        // Returns null when the status bean carries no event.
        return statusBean.eventBean?.run {
            EventMessage(
                timestamp = eventTime,
                content = content,
                serviceCode = serviceCode,
                eventCode = eventCode
            )
        }
    }

    @JvmStatic
    fun toPropertyItems(statusBean: MyDeviceStatusBeanNew): List<TSLItem> {
        // A null property list yields an empty list, never null. Each property keeps its code as
        // the item id and its value unchanged.
        return statusBean.propertyList?.map { property ->
            TSLItem(
                id = property.code,
                value = property.value
            )
        } ?: emptyList()
    }

    // ---- WhiteListBean -> ProductInfo ----

    @JvmStatic
    fun toProductInfo(bean: WhiteListBean): ProductInfo {
        return ProductInfo(
            productId = bean.productId,
            productModel = bean.productModel,
            supportUiCardUseSpecs = bean.supportUiCardUseSpecs,
        )
    }

    // ---- Helpers ----

    @JvmStatic
    fun isOnlineAndApproved(statusBean: MyDeviceStatusBeanNew): Boolean {
        // Applies the same rule as toConnectState but returns a Boolean.
        return statusBean.isOnline && statusBean.isApproval
    }

    @JvmStatic
    fun isDeviceAvailable(statusBean: NetResponseDevicesStatusNew.DeviceStatusBeanNew?): Boolean {
        // Stricter than isOnlineAndApproved: it also needs state == 0, and a null bean counts as
        // unavailable. For example, online and approved with state 1 gives false.
        return statusBean != null && statusBean.isOnline && statusBean.isApproval && statusBean.state == 0
    }

    @JvmStatic
    fun toShortcut(shortcut: DeviceInfoShortcut): Shortcut {
        // Null text fields become empty strings, and the nested componentExtra is serialized to a
        // JSON string.
        return Shortcut(
            id = shortcut.shortcutId ?: "",
            shortcutName = shortcut.shortcutName ?: "",
            iconUri = shortcut.icon ?: "",
            style = shortcut.style,
            state = shortcut.state,
            stateData = shortcut.stateData ?: "",
            componentExtra = JsonUtils.toJson(shortcut.componentExtra),
            componentType = shortcut.componentType,

        )
    }

    @JvmStatic
    fun toCardInfo(info: DeviceInfo): SmartHomeCardInfo {
        // deviceState is "1" for a connected device and "2" otherwise.
        return SmartHomeCardInfo(
            deviceState = if (info.isConnected) "1" else "2",
            manufacCode = info.manufacturerCode ?: "",
            categoryCode = info.categoryCode ?: "",
            pid = info.productId ?: "",
            deviceId = info.myDeviceId
        )
    }

}
