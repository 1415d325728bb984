/*
 * Holds fixed subtitle mapping tables for SubTitleTslMapper, keyed first by device type and then
 * by model id, with "*" as a wildcard for any model of that type. getMappings and
 * getFallbackMappings read two parallel tables with the same lookup: the exact model id, then the
 * wildcard, then an empty list, which makes the mapper return the status unchanged. The individual
 * mappings are shared values reused across several lists, so editing one changes every list that
 * contains it. Connection mappings sit in the same lists as property mappings and compete with
 * them through primaryPriority, of which the mapper keeps only the highest.
 */
package com.oplus.mydevices.quickapp.data

import app.core.StringRes
import app.core.TslStatusMapping
import app.core.ValueMappingRule
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SubTitleTslMappingConfig {
    /**
     * Product key that matches any model id not listed explicitly for a device type.
     */
    private const val DEFAULT_WILDCARD_PRODUCT_KEY = "*"

    /**
     * Maps a connected value ("true" or "1") to baseStatusText. With priority 0 it is outranked by
     * any property mapping in the same list that applies, since the mapper keeps only the highest
     * primaryPriority.
     */
    private val connectedOnMapping = TslStatusMapping(
        key = "isConnect",
        valueMappingRule = ValueMappingRule(
            needMapping = true,
            textId = StringRes.baseStatusText,
            valueTextIdMap = mapOf(
                "true" to StringRes.baseStatusText,
                "1" to StringRes.baseStatusText,
            ),
        ),
        primaryPriority = 0,
        secondaryPriority = 0,
        format = false,
    )

    /**
     * Priority 10 exceeds every other priority in these tables, where the next highest is 2, so
     * when this mapping applies the disconnected text is the only subtitle shown.
     */
    private val connectedOffMapping = TslStatusMapping(
        key = "isConnect",
        valueMappingRule = ValueMappingRule(
            needMapping = true,
            textId = StringRes.disconnectedText,
            valueTextIdMap = mapOf(
                "false" to StringRes.disconnectedText,
                "0" to StringRes.disconnectedText,
            ),
        ),
        primaryPriority = 10,
        secondaryPriority = 0,
        format = false,
    )

    /**
     * Builds "time content" from the device's event message, with the event timestamp formatted as
     * hours:minutes in the default locale. It returns null when there is no event, which the
     * mapper treats as no text.
     */
    private val cameraEventMessageGenerator: (DeviceInfo, ((String) -> String?)?) -> String? = { device, t ->
        device.eventMessage?.let { event ->
            val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(event.timestamp))
            event.content
            // The translation key is built from the event's service and event codes; if no
            // translator is given or it returns null, the raw event content is used.
            val contentKey = "${event.serviceCode}_${event.eventCode}_content"
            val content = t?.invoke(contentKey) ?: event.content
            "$time $content"
        }
    }

    /**
     * The zero text ids are never read, because useCustomGenerator makes the mapper call
     * cameraEventMessageGenerator instead of resolving a resource.
     */
    private val cameraPowerMapping = TslStatusMapping(
        key = "power_11520_1",
        valueMappingRule = ValueMappingRule(
            needMapping = true,
            textId = 0,
            valueTextIdMap = mapOf(
                "1" to 0,
                "true" to 0,
            ),
        ),
        primaryPriority = 1,
        secondaryPriority = 0,
        format = false,
        useCustomGenerator = true,
        customTextGenerator = cameraEventMessageGenerator,
    )

    /**
     * Brightness and light mode both have primaryPriority 1, so when both apply both texts appear,
     * brightness first because of its higher secondaryPriority.
     */
    private val brightnessMappings = listOf(
        connectedOnMapping,
        connectedOffMapping,
        TslStatusMapping(
            key = "brightness_512_2",
            valueMappingRule = ValueMappingRule(
                needMapping = false,
                textId = StringRes.brightnessTemplate,
            ),
            primaryPriority = 1,
            secondaryPriority = 1,
            format = true,
        ),
        // 灯光模式映射
        TslStatusMapping(
            key = "lightMode_512_4",
            valueMappingRule = ValueMappingRule(
                needMapping = true,
                textId = StringRes.lightModeText1,
                valueTextIdMap = mapOf(
                    "1" to StringRes.lightModeText1,
                    "2" to StringRes.lightModeText2,
                    "3" to StringRes.lightModeText3,
                    "4" to StringRes.lightModeText4,
                    "5" to StringRes.lightModeText5,
                ),
            ),
            primaryPriority = 1,
            secondaryPriority = 0,
            format = false,
        ),
    )

    /**
     * Power at priority 2 outranks colour temperature at priority 1 whenever both apply; this list
     * is reached only through the fallback table.
     */
    private val lampMappings = listOf(
        connectedOnMapping,
        connectedOffMapping,
        // 灯具色温映射
        TslStatusMapping(
            key = "cct_512_3",
            valueMappingRule = ValueMappingRule(
                needMapping = false,
                textId = StringRes.colorTemperatureTemplate,
            ),
            primaryPriority = 1,
            secondaryPriority = 0,
            format = true,
        ),
        // 灯具开关映射
        TslStatusMapping(
            key = "power_512_1",
            valueMappingRule = ValueMappingRule(
                needMapping = true,
                textId = StringRes.baseStatusText,
                valueTextIdMap = mapOf(
                    "false" to StringRes.baseStatusText,
                    "0" to StringRes.baseStatusText,
                ),
            ),
            primaryPriority = 2,
            secondaryPriority = 0,
            format = true,
        ),
    )

    /**
     * Same layout as lampMappings: the power mapping at priority 2 outranks the target temperature
     * template at priority 1.
     */
    private val airConditionerMappings = listOf(
        connectedOnMapping,
        connectedOffMapping,
        // 空调温度映射
        TslStatusMapping(
            key = "targetTemperature_1536_8",
            valueMappingRule = ValueMappingRule(
                needMapping = false,
                textId = StringRes.targetTemperatureTemplate,
            ),
            primaryPriority = 1,
            secondaryPriority = 0,
            format = true,
        ),
        // 空调开关映射
        TslStatusMapping(
            key = "power_1536_1",
            valueMappingRule = ValueMappingRule(
                needMapping = true,
                textId = StringRes.baseStatusText,
                valueTextIdMap = mapOf(
                    "false" to StringRes.baseStatusText,
                    "0" to StringRes.baseStatusText,
                ),
            ),
            primaryPriority = 2,
            secondaryPriority = 0,
            format = true,
        ),
    )

    /**
     * Connection text only, with no property mappings.
     */
    private val connectMappings = listOf(
        connectedOnMapping,
        connectedOffMapping,
    )

    /**
     * Cameras have no connected-on mapping, so while connected only cameraPowerMapping can supply
     * text.
     */
    private val cameraMappings = listOf(
        connectedOffMapping,
        cameraPowerMapping,
    )

    /**
     * LAMP has no wildcard entry, so lamp models other than the two listed get an empty list.
     */
    private val mappingsByDeviceType: Map<DeviceType, Map<String, List<TslStatusMapping>>> = mapOf(
        DeviceType.LAMP to mapOf(
            "sAf1" to brightnessMappings,
            "sAdM" to brightnessMappings,
        ),
        DeviceType.AIR_CONDITIONER to mapOf(
            DEFAULT_WILDCARD_PRODUCT_KEY to airConditionerMappings,
        ),
        DeviceType.CAMERA to mapOf(
            DEFAULT_WILDCARD_PRODUCT_KEY to cameraMappings,
        ),
    )

    // 兜底映射配置。
    private val fallbackMappingsByDeviceType: Map<DeviceType, Map<String, List<TslStatusMapping>>> = mapOf(
        DeviceType.LAMP to mapOf(
            "sAf1" to connectMappings,
            "sAdM" to lampMappings,
        ),
        DeviceType.AIR_CONDITIONER to mapOf(
            DEFAULT_WILDCARD_PRODUCT_KEY to connectMappings,
        ),
        DeviceType.CAMERA to mapOf(
            DEFAULT_WILDCARD_PRODUCT_KEY to cameraMappings,
        ),
    )

    /**
     * 根据设备类型与型号选择对应的状态映射配置。
     */
    fun getMappings(deviceType: DeviceType, modelId: String): List<TslStatusMapping> {
        // An unknown device type yields an empty list before any model lookup.
        val mappings = mappingsByDeviceType[deviceType] ?: return emptyList()
        return mappings[modelId]
            ?: mappings[DEFAULT_WILDCARD_PRODUCT_KEY]
            ?: emptyList()
    }

    /**
     * 根据设备类型与型号选择对应的兜底状态映射配置。
     */
    fun getFallbackMappings(deviceType: DeviceType, modelId: String): List<TslStatusMapping> {
        // Same model-then-wildcard lookup as getMappings, run against the fallback table.
        val mappings = fallbackMappingsByDeviceType[deviceType] ?: return emptyList()
        return mappings[modelId]
            ?: mappings[DEFAULT_WILDCARD_PRODUCT_KEY]
            ?: emptyList()
    }
}
