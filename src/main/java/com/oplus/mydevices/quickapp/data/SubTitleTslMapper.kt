/*
 * Rewrites a device status's main text from the device's TSL property values. applySubTitle pairs
 * each mapping with a value: the device's connection flag for "isConnect" mappings, or else the
 * TSL item with the same id. It keeps the pairs that shouldApply accepts, narrows them to the
 * highest primaryPriority and orders them by secondaryPriority. formatMapping turns each pair into
 * text, either through the mapping's custom generator or through a string resource chosen by
 * mapToCode and optionally filled in with the value. Non-empty texts are joined with spaces into
 * mainStatus; when nothing matches or every text is empty, the input status comes back unchanged.
 */
package com.oplus.mydevices.quickapp.data

import app.core.LanguageUsecase
import app.core.Logger2
import app.core.TslStatusMapping
import app.core.ValueMappingRule
import app.core.shouldApply
import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus
import java.util.IllegalFormatException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object SubTitleTslMapper : KoinComponent {
    private const val TAG = "SubTitleTslMapper"

    /**
     * 词条翻译器，从 Koin 注入。
     */
    private val translator: LanguageUsecase by inject()

    /**
     * 对外入口：输入设备信息与原始状态，返回副标题替换为拼接文本后的状态。
     * 若没有匹配的映射则直接返回原状态。
     */
    fun applySubTitle(
        deviceInfo: DeviceInfo,
        statusFromDlp: DeviceStatus?,
        mappings: List<TslStatusMapping>
    ): DeviceStatus? {
        // A null status or an empty mapping list returns the input as is, before any lookup.
        if (statusFromDlp == null || mappings.isEmpty()) return statusFromDlp

        // If two TSL items share an id, associateBy keeps the last one.
        val tslItemMap = deviceInfo.tslList
            ?.associateBy { it.id }
            ?: emptyMap()

        // first holds the "isConnect" mappings and second the rest, each in input order;
        // connection candidates are added before all others.
        val connectFirstMappings = mappings.partition { it.key == "isConnect" }
        val candidates = buildList {
            // 连接态取自设备对象。
            if (connectFirstMappings.first.isNotEmpty()) {
                // The connection state is wrapped in a TSL item so that shouldApply and the value
                // maps can test it like any other property.
                val connectValue = if (deviceInfo.isConnected) "true" else "false"
                val connectItem = TSLItem("isConnect", connectValue)
                connectFirstMappings.first.forEach { mapping ->
                    if (mapping.shouldApply(connectItem)) {
                        add(mapping to connectValue)
                    }
                }
            }
            // Mappings whose key has no TSL item on the device are dropped here.
            connectFirstMappings.second.mapNotNull { mapping ->
                val tslItem = tslItemMap[mapping.key]
                if (tslItem != null && mapping.shouldApply(tslItem)) {
                    mapping to tslItem.value
                } else {
                    null
                }
            }.forEach(::add)
        }

        if (candidates.isEmpty()) {
            Logger2.i(TAG, "No matched mappings found for device: ${deviceInfo.myDeviceId}")
            return statusFromDlp
        }

        // Only the group with the largest primaryPriority survives; for example, candidates with
        // priorities 1, 1 and 0 leave the two with priority 1.
        val topPriorityMappings = candidates.groupBy { (mapping, _) ->
            mapping.primaryPriority
        }.maxByOrNull { (priority, _) ->
            priority
        }?.value ?: return statusFromDlp

        // sortedByDescending is stable, so mappings with equal secondaryPriority keep their
        // candidate order. Empty texts are dropped so they add no extra spaces.
        val mappedResults = topPriorityMappings
            .sortedByDescending { (mapping, _) -> mapping.secondaryPriority }
            .mapNotNull { (mapping, tslValue) ->
                formatMapping(deviceInfo, mapping, tslValue)?.takeIf { it.isNotEmpty() }
            }

        val combined = if (mappedResults.isNotEmpty()) {
            mappedResults.joinToString(" ")
        } else {
            null
        }

        return if (!combined.isNullOrEmpty()) {
            statusFromDlp.copy(mainStatus = combined)
        } else {
            statusFromDlp
        }
    }

    /** 按映射类型生成单条子标题文本。 */
    private fun formatMapping(deviceInfo: DeviceInfo, mapping: TslStatusMapping, value: Any?): String? {
        // 特殊场景直接走自定义生成函数。
        if (mapping.useCustomGenerator) {
            // The custom generator receives the device and a translator function; the TSL value is
            // not passed to it.
            return mapping.customTextGenerator?.invoke(deviceInfo, getTranslateFunction())
        }

        // 根据值映射规则确定展示用的词条 id。
        val textId = mapToCode(mapping.valueMappingRule, value)

        return if (mapping.format) {
            // A missing template yields "", which applySubTitle later drops.
            val template = textId.getResourceText() ?: return ""
            val stringValue = value.stringify()
            try {
                // The value is inserted as a string into the template's placeholder; for example,
                // template "%s%%" with value 80 gives "80%".
                String.format(template, stringValue)
            } catch (e: IllegalFormatException) {
                Logger2.error(TAG, "Format string failed: template=$template, value=$stringValue", e)
                // When the template is malformed, each literal "%s" or "%d" is replaced with the
                // value as plain text instead of failing.
                template.replace("%s", stringValue)
                    .replace("%d", stringValue)
            }
        } else {
            textId.getResourceText() ?: ""
        }
    }

    /**
     * Normalizes values to the string form used as valueTextIdMap keys, so Int 1, "1" and Boolean
     * true become "1", "1" and "true".
     */
    private fun Any?.stringify(): String {
        return when (this) {
            is Number -> this.toString()
            is String -> this
            is Boolean -> this.toString()
            // A null value becomes the text "null", which matches no configured key.
            null -> "null"
            else -> this.toString()
        }
    }

    /** 将词条 id 转换为实际文本。 */
    private fun Int.getResourceText(): String? {
        // Zero marks "no resource", so it is never looked up.
        if (this == 0) return null
        return BaseApplication.getStringRes(this)
    }

    /** 根据值映射规则得到展示词条 id。 */
    private fun mapToCode(valueMapping: ValueMappingRule, tslValue: Any?): Int {
        // Without needMapping, the rule's single textId is used whatever the value.
        if (!valueMapping.needMapping) return valueMapping.textId

        // 将原始值统一成字符串，便于与配置的 valueTextIdMap 做匹配。
        val stringValue = tslValue.stringify()
        // For example, a light mode value 2 becomes "2" and picks lightModeText2; an unlisted
        // value such as 7 falls back to textId.
        return valueMapping.valueTextIdMap[stringValue] ?: valueMapping.textId
    }

    /** 自定义文本生成器可用的翻译函数，通过注入的翻译器翻译词条 key。 */
    private fun getTranslateFunction(): (String) -> String? = { wordKey ->
        translator.translate(wordKey)
    }
}
