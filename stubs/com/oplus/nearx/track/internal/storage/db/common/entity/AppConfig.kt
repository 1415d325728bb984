// Stand-in for the tracking SDK's stored app configuration, kept as its JSON fields; a() reads it
// from JSON text and b() writes it as JSON.
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

class AppConfig(val fields: JSONObject = JSONObject()) {
    override fun toString(): String = "AppConfig$fields"

    companion object {
        @JvmStatic
        fun a(json: String): AppConfig = AppConfig(JSONObject(json))

        @JvmStatic
        fun b(appConfig: AppConfig): JSONObject = appConfig.fields
    }
}
