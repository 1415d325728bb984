/*
 * Immutable rule that pairs a text resource id with an optional map from string values to text
 * ids; by default needMapping is false and the map is empty.
 */
package app.core

data class ValueMappingRule(
    val needMapping: Boolean = false,
    val textId: Int,
    val valueTextIdMap: Map<String, Int> = emptyMap()
)
