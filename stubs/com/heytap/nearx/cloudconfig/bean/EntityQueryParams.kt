// Stand-in for the vendor cloud-config SDK's (heytap) entity query: exact and LIKE matches by field, and the entity type.
package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

class EntityQueryParams(
    val configCode: String,
    private val type: Type,
    val queryMap: MutableMap<String, String> = LinkedHashMap(),
    val queryLike: MutableMap<String, String>? = null
) {
    fun entityType(): Type = type

    override fun toString(): String =
        "EntityQueryParams(configCode=$configCode, type=$type, queryMap=$queryMap, queryLike=$queryLike)"
}
