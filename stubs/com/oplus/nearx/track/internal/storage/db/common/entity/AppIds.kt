// Stand-in for the tracking SDK's stored list of app ids; b() writes it as JSON.
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONArray
import org.json.JSONObject

class AppIds(val appIds: List<Long> = emptyList()) {
    companion object {
        @JvmStatic
        fun b(appIds: AppIds): JSONObject = JSONObject().put("appIds", JSONArray(appIds.appIds))
    }
}
