/*
 * A Koin definition function, shared through a stateless INSTANCE, that builds the capsule card
 * click handler from three bindings in the given scope.
 */
package com.heytap.mydevices.core.di

import app.core.CapsuleCardClickApi
import app.core.DeviceOperation
import com.heytap.mydevices.core.seedling.SeedlingCardClickEvent
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies CapsuleCardClickApi as SeedlingCardClickEvent, sharing the SeedlingCardHelper binding
 * with the capsule action proxy.
 */
internal class CapsuleCardClickApiDefinition : Lambda<CapsuleCardClickApi>(2), Function2<Scope, ParametersHolder, CapsuleCardClickApi> {

    /**
     * One instance is enough because invoke reads nothing but its scope argument.
     */
    companion object {
        @JvmField
        val INSTANCE = CapsuleCardClickApiDefinition()
    }

    /**
     * The three dependencies are resolved in constructor order. Only the dispatcher choice differs
     * from the connectors, which take the "default"-named dispatcher.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): CapsuleCardClickApi {
        // Uses the unqualified CoroutineDispatcher, not the "default"-named one.
        return SeedlingCardClickEvent(scope.get<SeedlingCardHelper>(SeedlingCardHelper::class, null, null), scope.get<DeviceOperation>(DeviceOperation::class, null, null), scope.get<CoroutineDispatcher>(CoroutineDispatcher::class, null, null))
    }
}
