/*
 * Obtains the home card statistics interface from Statistics.createApi and hands it to Koin.
 */
package com.oplus.mydevices.injector

import org.koin.core.parameter.ParametersHolder
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.ports.HomeCardStatistics
import org.koin.core.scope.Scope

// Koin factory definition
internal object HomeCardStatisticsFactory : Function2<Scope, ParametersHolder, HomeCardStatistics> {
    /**
     * The non-null assertion throws NullPointerException if createApi returns null for this
     * interface.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): HomeCardStatistics =
        Statistics.createApi(HomeCardStatistics::class.java)!!
}
