/*
 * Implements the cloud-config StatisticHandler around an HttpStatConfig that
 * HeyCenterInitializer.createBuilder passes in together with its sample ratio.
 */
package app.core

import android.content.Context
import com.heytap.nearx.cloudconfig.api.StatisticHandler

class StatisticEventHandler(
    val config: HttpStatConfig
) : StatisticHandler {

    override fun recordCustomEvent(
        context: Context,
        type: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        config.statisticCaller
    }


}
