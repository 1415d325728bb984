/*
 * Wraps an org.json object so that reads of absent or JSON-null fields give a default instead of
 * throwing: 0 for ints and null for strings.
 */
package app.core

import org.json.JSONException
import org.json.JSONObject

class JsonWrapper(private val json: JSONObject) {
    /**
     * A value that getInt cannot convert, such as "abc", throws inside the try, and the result
     * stays at 0.
     */
    fun optInt(name: String): Int {
        var value = 0
        try {
            if (!isNull(name)) {
                value = json.getInt(name)
            }
        } catch (ignored: JSONException) {
            // 解析失败时返回默认值 0
        }

        return value
    }

    fun optString(name: String): String? {
        return if (this.isNull(name)) null else this.json.optString(name)
    }


    fun isNull(name: String): Boolean {
        return json.isNull(name) || json.opt(name) == null
    }

    override fun toString(): String {
        return json.toString()
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: String) = JsonWrapper(JSONObject(json))
    }
}
