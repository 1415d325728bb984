/*
 * Fills a DSLCoder for a medium card that shows one device. bindCard sets the name and text sizes,
 * the click actions, the icon, the shortcut grid, the status text, the battery views and the
 * content description, in that order. Two helpers feed it: buildShortcutJson, which turns each
 * shortcut into a JSON object, and getViewType, which picks the grid layout from the device type.
 * The widgetCode value is the literal text ${widgetCode}, written as two joined strings so that
 * Kotlin does not read it as a template.
 */
package app.core

import com.heytap.mydevices.common.utils.DisplayUtils
import android.content.Context
import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONArray
import org.json.JSONObject

class SingleMediumCardCoderV3(
    val context: Context,
    val cardSpec: CardSpec,
) {

    /**
     * 构建快捷控制按钮JSON数据
     *
     * 此函数将设备的快捷控制按钮转换为JSON格式的数据，用于UI渲染
     * 包含按钮名称、图标、状态、加载动画、选中状态、禁用状态等信息
     *
     * @param device 设备实体，包含设备状态和快捷控制按钮信息
     * @return JSONArray 快捷控制按钮数组，每个元素包含一个按钮的完整配置
     */
    fun buildShortcutJson(device: Device): JSONArray {
        val shortcuts = JSONArray()

        // Each shortcut adds one object, in list order, so an empty list gives an empty array. The
        // state field is a bitmask: 0x1 means selected, 0x2 means loading and 0x100 means
        // disabled. For example, state 0x103 sets all three to true, while 0x4 sets none of them.
        // needLoading, singlePress and iconBgColor depend only on the device or the theme, so
        // every item gets the same values for them.
        device.deviceShortCuts.forEach { shortcut ->
            val shortcutItem = JSONObject()

            // 获取设备的快捷按钮是否需要加载状态
            val needLoading = device.isShortcutNeedLoading

            // 根据设备类型判断按钮是否为单次点击模式
            val singlePress = CardsUtils.isTvOrHeadset(device.deviceType)

            // 按钮名称 - 从快捷按钮实体获取
            shortcutItem.put("name", shortcut.shortcutName)

            // 按钮图标资源 - 根据设备类型和按钮ID获取对应的图标资源
            shortcutItem.put("icon", CardsUtils.getShortcutIconRes(device.deviceType, shortcut.id))

            // 按钮图标URI
            shortcutItem.put("iconUri", shortcut.iconUri)

            // 是否需要加载状态
            shortcutItem.put("needLoading", needLoading)

            // 是否显示加载动画 - 状态位 0x2
            shortcutItem.put("isLoading", (shortcut.state and 2) == 2)

            // 按钮是否选中 - 状态位 0x1
            shortcutItem.put("selected", (shortcut.state and 1) == 1)

            // 按钮是否禁用 - 状态位 0x100
            shortcutItem.put("disabled", (shortcut.state and 0x100) == 0x100)

            // 按钮样式
            shortcutItem.put("style", shortcut.style)

            // 按钮状态数据
            shortcutItem.put("stateData", shortcut.stateData)

            // 按钮ID
            shortcutItem.put("shortcutId", shortcut.id)

            // 是否单次点击模式
            shortcutItem.put("singlePress", singlePress)

            // 按钮图标背景色
            shortcutItem.put("iconBgColor", ThemeUtils.resolveColor(
                BaseApplication.context,
                AttrIds.iconBgColor,
                ColorIds.iconBgColorDefault
            ))

            // 添加到按钮数组
            shortcuts.put(shortcutItem)
        }

        // The caller stores this array under the grid container's "data" key.
        return shortcuts
    }

    /**
     * TV gives 2 and CAR gives 3; every other device type falls back to 1.
     */
    fun getViewType(deviceType: DeviceType): Int {
        return when (deviceType) {
            DeviceType.TV -> 2
            DeviceType.CAR -> 3
            else -> 1
        }
    }

    /**
     * Writes into the given coder and returns that same instance. Both the status text and the
     * battery checks are computed from the current device data.
     */
    fun bindCard(coder: DSLCoder, data: Device): DSLCoder {
        // 1. Bind Basic Info
        coder.setCustomData("device_name", "textSize" , DisplayUtils.getNameTextSize(context))
        // Text sizes come from the held context, not from the application context.
        coder.setCustomData("info" , "textSize" , DisplayUtils.getInfoTextSize(context))
        coder.setTextViewText("device_name", data.deviceName)

        // 2. Click Events
        coder.setOnClick(
            "card_to_detail",
            ClickEntityFactory.createDeviceDetailClick(data),
            ClickEntityFactory.createBindCardClick(cardSpec, data)
        )

        // 3. Load Images
        if (data.devicePictureUrl.isBlank()){
            // isBlank treats an empty or whitespace-only URL as missing, so the built-in
            // placeholder icon is used instead.
            Logger2.d("SingleMediumCardCoderV3" , "reveal all the details packData packData getDevicePictureUrl null")
            coder.setImageViewResource("device_icon", CardsUtils.getDeviceIconPlaceholder())

        }else{
            coder.setImageViewResource("device_icon", data.devicePictureUrl)
        }
        // The placeholder key is set in both cases, so the renderer has a fallback even when the
        // URL fails to load.
        coder.setCustomData( "device_icon", "placeholder", CardsUtils.getDeviceIconResStringPlaceholder())
        Logger2.d("SingleMediumCardCoderV3" , "reveal all the details packData packData setCustomData")

        // 快捷控制按钮容器
        coder.setCustomData(
            "actionGridContainer",
            "data",
            buildShortcutJson(data)
        )

        // 设置小组件代码占位符
        coder.setCustomData(
            "actionGridContainer",
            "widgetCode",
            "$" + "{widgetCode}"
        )

        // viewType 根据设备类型配置
        coder.setCustomData(
            "actionGridContainer",
            "viewType",
            getViewType(data.deviceType)
        )

        // 设备未连接时禁用按钮容器
        coder.setCustomData(
            "actionGridContainer",
            "disabled",
            !data.isConnected,
        )

        //4. Status info
        val status = CarStatusParser.getStatusText(
            data,
            context,
            DisplayType.MEDIUM_SINGLE_CARD
        )

        // The same status string is reused below in the accessibility description.
        coder.setTextViewText("info", status)

        //battery view
        DSLCoderExtKt.setVisibleIf(
            coder,
            "multi_battery_view",
            CarStatusParser.hasMultiBattery(data) || CarStatusParser.hasBatteryList(data)
        )

        // Battery data is bound even when the view's visibility condition is false.
        DSLCoderExtKt.bindMultiBattery(
            coder,
            "multi_battery_view",
            "multi_horizontal2",
            context.getColor(R.color.card_list_empty),
            data
        )

        // This check uses the same condition as setVisibleIf above, so the info text and the
        // battery view switch together.
        DSLCoderExtKt.setGoneIf(
            coder,
            "info",
            CarStatusParser.hasMultiBattery(data) || CarStatusParser.hasBatteryList(data)
        )
        // 5. A11y
        coder.setContentDescription("card_to_detail", data.deviceName + "\n" + status)

        // Same instance that was passed in.
        return coder
    }

    companion object {
    }
}
