/*
 * Expands ${...} placeholders in card value strings into text drawn from the request's device
 * info, the card properties, a word lookup for localized strings, and constants for colors, text
 * and drawables. substituteValue is the entry point. resolveVariables finds each placeholder with
 * mPattern, resolveVariable dispatches it by prefix, and the result replaces it in the text.
 * Values that themselves hold ${lan....} are localized again, and http urls become provider uris.
 * Property values can carry a format, and formatValue runs substituteValue on the value first.
 */
package com.oplus.cardparser

import android.content.Context
import android.util.Log
import app.core.AttrIds
import com.oplus.mydevices.remotecards.utils.CardsUtils
import app.core.ColorIds
import app.core.DeviceRequest
import app.core.IgnoredVariables
import app.core.JsonUtils
import app.core.Logger2
import app.core.StringRes
import app.core.getOnlineStateText
import app.core.getProperty
import app.core.ThemeUtils
import app.core.getTvProtocolText
import app.core.AddressMasker
import app.core.UriBitmapUtils
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.OptionsItem
import com.oplus.mydevices.domain.entities.model.Property
import com.oplus.mydevices.domain.entities.model.ValueFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * wordLookup maps a language key to localized text; when it is null, every lan lookup falls back
 * to its default word.
 */
class ValueParser(
    private val request: DeviceRequest,
    private val wordLookup: ((String) -> String?)?
) {
    private val requestId = request.requestId
    /**
     * The backslash is escaped first so the backslashes added by the later replacements are not
     * doubled again; used for ${deviceInfo.name} so quotes and newlines in the name come out as
     * escape sequences.
     */
    private fun escapeString(s: String): String = s.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")

    /**
     * Returns each full ${...} match with its delimiters, in order and with duplicates, e.g. "a
     * ${x} ${y.z}" gives [${x}, ${y.z}]; the pattern stops at the first }, so nested braces are
     * not supported.
     */
    fun findVariables(valueStr: String): List<String> {
        val matcher = mPattern.matcher(valueStr)
        return buildList {
            while (matcher.find()) add(matcher.group()!!)
        }
    }

    fun resolveLanValue(variable: String): String? {
        // Text after lan. is split on |: the first part is the lookup key and the second is the
        // fallback, e.g. lan.k|Hi gives key k and default Hi; without | the default is null.
        val key = variable.removePrefix("lan.").split("|").getOrNull(0)
        val defaultWord = variable.removePrefix("lan.").split("|").getOrNull(1)
        val realWord = key?.let { wordLookup?.invoke(key) }
        Logger2.forest.debugWithTraceId(
            "ValueParser", requestId,
            "extractValueFromLan:wordKey=$key,realWord=$realWord,defaultWord=$defaultWord"
        )
        // The lookup result wins; when the lookup is null or returns null, the default word is
        // used, which may itself be null.
        return realWord ?: defaultWord
    }

    /**
     * Walks a dotted path one segment at a time, indexing maps by key and reading other objects
     * through getProperty, e.g. a.b on a map whose a holds a map with b to 1 gives "1".
     */
    fun getNestedValue(element: Any?, field: String): String? {
        if (element == null) return null
        var result: Any? = element
        for (part in field.split(".")) {
            result = when (result) {
                is Map<*, *> -> result[part]
                else -> result?.getProperty(part)
            }
            // The first null stops the walk, so a missing segment anywhere yields null instead of
            // failing.
            if (result == null) break
        }
        return result?.toString()
    }

    /**
     * path[3] == "value" 时取当前值对应选项的 path[4] 字段，否则返回整个选项列表的 json
     */
    private fun getOptionValue(
        path: List<String>,
        deviceInfo: DeviceInfo?,
        properties: List<Property>?,
        propertyId: String
    ): String? {
        // Needs at least five segments, as in component.<id>.options.value.<field>; only the
        // selector value is handled, and any other selector gives an empty string.
        if (path.size > 4) {
            val selector = path[3]
            val field = path[4]
            val value = if (selector == "value") {
                val value = getPropertyValue(deviceInfo, properties, propertyId)
                // The current property value is used as the key into the options map, and the
                // field is read from that option; a missing option gives null.
                getNestedValue(properties?.find { it.id == propertyId }?.options?.get(value), field)
            } else {
                ""
            }
            return value
        } else {
            // With four or fewer segments, the whole options map is returned as JSON through
            // toModeList.
            return properties?.find { it.id == propertyId }?.toModeList()
        }
    }

    fun resolveVariables(
        context: Context,
        deviceInfo: DeviceInfo?,
        properties: List<Property>?,
        valueStr: String
    ): Map<String, String> {
        // These two event placeholders are mapped to themselves, so substitution leaves them in
        // the text unchanged.
        if (valueStr == "\${const.eventValue}" || valueStr == "\${const.eventValueRM}") {
            return mapOf(valueStr to valueStr)
        }
        // A value that is an http url as a whole is replaced by its provider uri, keyed by the url
        // itself.
        if (UriBitmapUtils.isHttpUrl(valueStr)) {
            return mapOf(
                valueStr to UriBitmapUtils.transformIconUrlToProviderUri(valueStr, context)
            )
        }
        val variables = findVariables(valueStr)
        if (variables.isEmpty()) return emptyMap()
        val result = mutableMapOf<String, String>()
        for (variable in variables) {
            // Ignored placeholders get no entry, so substitution leaves them in the text
            // untouched.
            if (IgnoredVariables.instance.getIgnoredKeys().contains(variable)) {
                continue
            }
            // Strips the delimiters, e.g. ${deviceInfo.name} becomes deviceInfo.name for dispatch.
            var key = variable.removePrefix("\${").removeSuffix("}")
            val rawValue: String? = resolveVariable(context, deviceInfo, properties, key)
            // A resolved value that itself contains ${lan....} is localized a second time, e.g.
            // ${lan.k|Hi} becomes the looked-up word for k, or Hi.
            val lanWord = matchLanWord(rawValue)
            var value: String? = if (lanWord != null && lanWord.isNotBlank()) resolveLanValue(lanWord) else rawValue

            // An http url value overrides any localization result.
            if (UriBitmapUtils.isHttpUrl(rawValue)) {
                value = UriBitmapUtils.transformIconUrlToProviderUri(rawValue, context)
            }
            // Null values become empty strings, so an unresolved placeholder is removed rather
            // than kept.
            result[variable] = value.orEmpty()
        }
        return result
    }

    /**
     * The theme color is resolved to a hex string at runtime, the other names map to fixed
     * attribute or resource references, and unknown names are returned as given.
     */
    fun resolveColorConstant(context: Context, constant: String): String {
        return when (constant) {
            "colorTheme" -> ThemeUtils.getColorHexString(context, AttrIds.colorTheme, ColorIds.themeColor)
            "colorTitle" -> "?attr/couiColorPrimaryNeutral"
            "colorContent" -> "?attr/couiColorSecondNeutral"
            "colorLine" -> "@color/color_line"
            "colorCardInfoBg" -> "@color/color_card_info_bg"
            else -> constant
        }
    }

    private fun resolveDrawable(constant: String): String {
        if (constant == "drawableDevicePlaceholder") {
            return CardsUtils.getDeviceIconResStringPlaceholder()
        }
        return constant
    }

    fun resolveTextConstant(
        deviceInfo: DeviceInfo?, context: Context,
        constant: String
    ): String {
        return when (constant) {
            "textOnlineState" -> deviceInfo?.getOnlineStateText(context)
                ?: context.getString(StringRes.defaultOnlineState)

            "textTvProtocol" -> deviceInfo.getTvProtocolText(context)

            "textEventMessage" -> getEventMessageText(deviceInfo, context)
            "textAppearanceButton" -> "?attr/couiTextAppearanceButton"
            "textAppearanceDescription" -> "?attr/couiTextAppearanceDescription"
            else -> constant
        }
    }

    /**
     * Dispatch is by name prefix, so any name starting with color, text or drawable goes to that
     * resolver, which returns unknown names unchanged.
     */
    fun resolveConstant(deviceInfo: DeviceInfo?, context: Context, constant: String): String {
        return when {
            constant.startsWith("color") -> resolveColorConstant(context, constant)
            constant.startsWith("text") -> resolveTextConstant(deviceInfo, context, constant)
            constant.startsWith("drawable") -> resolveDrawable(constant)
            else -> constant
        }
    }

    /**
     *  textEventMessage 的动态值转换
     *  显示文本：eventMessage 的 content 字段, 优先多语言转换, key 为 serviceCode_eventCode_content
     *  内容如下："{timestamp|时间戳格式化 HH:mm} {content|转多语言}"
     */
    fun getEventMessageText(deviceInfo: DeviceInfo?, context: Context): String {
        val eventMessage = deviceInfo?.eventMessage
        // Without an event message, a fixed string is shown instead of a time and content.
        if (eventMessage == null) {
            return context.getString(StringRes.noEventMessage)
        }
        val contentKey =
            buildEventContentKey(eventMessage.serviceCode, eventMessage.eventCode)
        // Content is looked up as serviceCode_eventCode_content and falls back to the raw content.
        val realContent = wordLookup?.invoke(contentKey) ?: eventMessage.content
        // The timestamp is read as epoch milliseconds and shown as HH:mm in the default locale,
        // e.g. 09:05 followed by a space and the content.
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(eventMessage.timestamp)) + " " + realContent

    }
    fun buildEventContentKey(serviceCode: String, eventCode: String): String = "${serviceCode}_${eventCode}_content"

    // 按变量前缀分发解析，其他前缀都按常量处理
    fun resolveVariable(
        context: Context,
        deviceInfo: DeviceInfo?,
        properties: List<Property>?,
        variable: String
    ): String? = when (variable.split(".")[0]) {
        "lan" -> resolveLanValue(variable)
        "deviceInfo" -> getNestedValue(deviceInfo, variable.removePrefix("deviceInfo."))
        "component" -> resolveComponentValue(deviceInfo, properties, variable)
        else -> resolveConstant(deviceInfo, context, variable.removePrefix("const."))
    }

    /**
     * The device's tsl entry wins over the card property's value unless it is null or blank; a
     * format is applied only when the card property exists.
     */
    fun getPropertyValue(
        deviceInfo: DeviceInfo?,
        properties: List<Property>?,
        propertyId: String
    ): String? {
        val property = properties?.find { it.id == propertyId }
        val tslItem = deviceInfo?.tslList?.find { it.id == propertyId }
        var value: String? = tslItem?.value?.toString()
        if (value.isNullOrBlank()) {
            value = property?.value?.toString()
        }
        return if (value != null && property != null) {
            // formatValue turns e.g. 1 into true for BOOL; a null format leaves the value as is.
            property.format?.let { format -> formatValue(value, format) } ?: value
        } else {
            value
        }
    }
    /**
     *  替换 valueStr 中所有 ${...} 变量
     */
    fun substituteValue(
        valueStr: String
    ): String {
        // On any exception the replacements done so far are kept, and the partly substituted
        // string is returned.
        var replacedValue = valueStr
        val deviceInfo = request.deviceInfo
        try {
            resolveVariables(request.context, deviceInfo, request.card.properties, valueStr)
                .forEach { (variable, value) ->
                    //  deviceInfo.name 显示，处理下转义,
                    if (variable == "\${deviceInfo.name}") {
                        // replace swaps every occurrence, so one map entry covers repeated
                        // placeholders; only the device name is escaped, and all other values are
                        // inserted raw.
                        replacedValue = replacedValue.replace(variable, escapeString(value))
                        return@forEach
                    }
                    replacedValue = replacedValue.replace(variable, value)
                }
        } catch (e: Exception) {
            Logger2.forest.errorWithTraceId("ValueParser",requestId,"getValue failed." + e.message)
        }
        // The device name is masked in both the input and the output before logging.
        Logger2.forest.debugWithTraceId(
            "ValueParser",
            requestId,
            "getValue: ${AddressMasker.maskName(valueStr, deviceInfo.deviceName)} = ${AddressMasker.maskName(replacedValue, deviceInfo.deviceName)}"
        )
        return replacedValue
    }

    fun formatValue(valueStr: String, format: ValueFormat): String {
        val value = substituteValue(valueStr)
        return when (format) {
            // BOOL checks the raw input, not the substituted one: "1" or "true" in any case gives
            // true, and everything else gives false.
            ValueFormat.BOOL -> if (valueStr == "1" || valueStr.toBoolean()) "true" else "false"
            else -> {
                // Other formats are only logged, and the substituted value is returned.
                Logger2.forest.debugWithTag("ValueParser", "getValueByFormat, error, format: $format")
                value
            }
        }
    }

    fun resolveComponentValue(
        deviceInfo: DeviceInfo?,
        properties: List<Property>?,
        variable: String
    ): String? {
        val path = variable.split(".")
        // A component path needs at least component.<id>.<field>; shorter paths resolve to null.
        if (path.size < 3) {
            return null
        }
        val propertyId = path[1]
        val field = path[2]

        return if (field == "value") {
            getPropertyValue(deviceInfo, properties, propertyId)
        } else if (field == "options") {
            getOptionValue(path, deviceInfo, properties, propertyId)
        } else {
            val property = properties?.find { it.id == propertyId }
            val prefix = "component.$propertyId."
            // Everything after the id is read as a nested path on the property, e.g.
            // component.p1.name.short reads name, then short.
            val nestedField = variable.removePrefix(prefix)
            property?.let { getNestedValue(it, nestedField) }
        }
    }

    private fun matchLanWord(s: String?): String? {
        // 匹配值
        if (s.isNullOrBlank()) {
            Logger2.forest.debugWithTraceId(
                "ValueParser",
                requestId,
                "matchLanWord isNullOrBlank"
            )
            return null;
        }
        // Group 1 is everything between ${lan. and the last }, e.g. ${lan.k|Hi} gives k|Hi, which
        // resolveLanValue then splits.
        val matcher: Matcher = mLanPattern.matcher(s)
        return if (matcher.find()) {
            Logger2.forest.debugWithTraceId(
                "ValueParser",
                requestId,
                "matchLanWord find"
            )
            matcher.group(1)
        } else {
            null
        };
    }

    /**
     * 把 options 转成 json：label 做多语言转换，icon 转成 provider uri
     */
    private fun Property.toModeList(): String? {
        Log.d("ValueParser","toModeList: $this")
        // properties is reassigned after sorting, so the error fallback serializes the sorted map
        // if sorting already ran.
        var properties = options
        try {
            // properties不为空且deviceType是HEADSET，或deviceType是BT_AIRPODS

            val deviceInfo = request.deviceInfo
            // associate builds a LinkedHashMap, so the sorted order survives and the JSON lists
            // options by shortcut position, with unmatched ones first.
            if (properties?.isNotEmpty() == true && deviceInfo.deviceType == DeviceType.HEADSET
                || deviceInfo.deviceType == DeviceType.BT_AIRPODS
            ) {
                // 按 shortcut 顺序排序
                properties = properties?.entries?.sortedWith(ShortcutOrderComparator(deviceInfo,this))?.associate { it.key to it.value }
            }

            // Each option is rebuilt with only icon and label copied; the original item's other
            // fields are not carried over, and a non-http icon is left unset.
            val map: Map<String, OptionsItem>? =
                properties?.entries?.associate { entry ->
                    val item = OptionsItem()
                    // 请求uri
                    entry.value.icon?.let { icon ->
                        if (UriBitmapUtils.isHttpUrl(icon)) {
                            item.icon = UriBitmapUtils.transformIconUrlToProviderUri(icon, request.context)
                        }
                    }
                    // A label with a non-blank ${lan....} part is localized; otherwise the raw
                    // label is copied unchanged.
                    matchLanWord(entry.value.label)?.takeIf { it.isNotBlank() }?.let { langKey ->
                        item.label = resolveLanValue(langKey)
                    } ?: run {
                        item.label = entry.value.label
                    }
                    entry.key to item
                }
            // 转成 json
            return JsonUtils.toJson2(map)
        } catch (e: Exception) {
            // On failure, the options are serialized without icon or label conversion.
            Logger2.forest.errorWithTag("ValueParser","toModeList: ", e)
            // 失败返回原始json
            return JsonUtils.toJson2(properties)
        }
    }


    companion object {
        /**
         * The patterns are compiled lazily once and shared by all instances; mPattern forbids }
         * inside a name, while mLanPattern is greedy up to the last }.
         */
        private val mPattern by lazy { Pattern.compile("""\$\{([^}]+)\}""") }
        private val mLanPattern by lazy { Pattern.compile("""\$\{lan\.(.+)\}""") }
    }
}
