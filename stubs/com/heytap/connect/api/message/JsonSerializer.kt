// Stand-in for the long-connection SDK's JSON parser interface; create() gives one over org.json.
package com.heytap.connect.api.message

import org.json.JSONObject

interface JsonSerializer<J, V> {
    fun parse(json: String): J

    fun getValue(json: J, key: String): V

    fun getString(json: J, key: String, default: String): String

    companion object {
        fun create(): JsonSerializer<Any, Any> = object : JsonSerializer<Any, Any> {
            override fun parse(json: String): Any = JSONObject(json)

            override fun getValue(json: Any, key: String): Any = (json as JSONObject).get(key)

            override fun getString(json: Any, key: String, default: String): String =
                (json as JSONObject).optString(key, default)
        }
    }
}
