/*
 * Creates a SauConfigDao from one by-type dependency and the instance qualified as
 * ApplicationIOScope, the named definition several other constructors here also request.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.sau.SauConfigDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object SauConfigDaoDefinition : ((Scope, ParametersHolder) -> SauConfigDao) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SauConfigDao {
        return SauConfigDao(scope.get(), scope.get(named("ApplicationIOScope")))
    }
}
