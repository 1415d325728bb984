// Stand-in for the vendor cloud-config SDK's (heytap) handler of its statistics events.
package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface StatisticHandler {
    fun recordCustomEvent(context: Context, type: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
