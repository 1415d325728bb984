package app.core

/**
 * Nothing requires customTextGenerator to be non-null when useCustomGenerator is true.
 */
data class TslStatusMapping(
    val key: String,
    val valueMappingRule: ValueMappingRule,
    val primaryPriority: Int, // 第一优先级
    val secondaryPriority: Int, // 第二优先级
    val isFormat : Boolean = false,//是否需要格式化
    val useCustomGenerator: Boolean = false,
    val customTextGenerator: ((key: String, value: Any) -> String)? = null
)
