// Stand-in for the vendor HTTP stack's statistics helper; records nothing remotely.
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import com.heytap.nearx.taphttp.core.HeyCenter

class HttpStatHelper(
    val center: HeyCenter,
    val statConfig: Any,
    val preferences: SharedPreferences,
    val configService: Any
) {
    companion object {
        /** The statistics product id used when the caller names none. */
        const val DEFAULT_PRODUCT_ID = 0
    }
}
