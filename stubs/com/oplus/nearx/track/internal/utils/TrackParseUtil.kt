// Stand-in for the tracking SDK's parse helper: the "head" of an upload, describing the device and app.
// The head settings are typed Any until the project's type is in the build.
package com.oplus.nearx.track.internal.utils

import android.os.Build
import org.json.JSONObject

class TrackParseUtil private constructor() {
    companion object b {
        /** The head of an upload for [appId]. */
        @JvmStatic
        fun f(appId: Long, headConfig: Any?): JSONObject = JSONObject()
            .put("appId", appId)
            .put("brand", Build.BRAND.orEmpty())
            .put("model", Build.MODEL.orEmpty())
            .put("osVersion", Build.VERSION.RELEASE.orEmpty())
            .put("sdkInt", Build.VERSION.SDK_INT)
    }
}
