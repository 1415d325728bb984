/*
 * Supplies CapsuleCardClickApi as a CapsuleCardClickEvent.
 */
package com.oplus.mydevices.injector

import app.core.CapsuleCardClickApi
import com.oplus.mydevices.capsule.CapsuleCardClickEvent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CapsuleCardClickApiDefinition : Function2<Scope, ParametersHolder, CapsuleCardClickApi> {
    /**
     * The first argument resolves by its inferred type; the second must match a definition
     * registered under the "io" qualifier, or resolution fails.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CapsuleCardClickApi =
        CapsuleCardClickEvent(scope.get(), scope.get(named("io")))
}
