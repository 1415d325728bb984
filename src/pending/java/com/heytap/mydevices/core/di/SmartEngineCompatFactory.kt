package com.heytap.mydevices.core.di

import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.common.utils.SmartEngineCompat
import org.koin.core.scope.Scope

/**
 * SmartEngineCompat takes no dependencies, so it needs nothing else registered in the scope.
 */
private object SmartEngineCompatFactory : TwoArgFunction<Scope, ScopeArguments, SmartEngineCompat> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): SmartEngineCompat {
        return SmartEngineCompat()
    }
}
