/*
 * A Koin definition function that builds a new proxy on each call, using whatever UiIpcManager and
 * SeedlingCardHelper the scope resolves.
 */
package com.heytap.mydevices.core.di

import app.core.CapsuleAction
import app.core.UiIpcManager
import com.heytap.mydevices.core.action.CoreCapsuleActionProxy
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies CapsuleAction through CoreCapsuleActionProxy; MultiLinkageConnector resolves this
 * binding, so it must exist wherever that connector is built.
 */
internal class CapsuleActionDefinition : Lambda<CapsuleAction>(2), Function2<Scope, ParametersHolder, CapsuleAction> {

    companion object {
        @JvmField
        val INSTANCE = CapsuleActionDefinition()
    }

    /**
     * Both dependencies are resolved without a qualifier; this is the same SeedlingCardHelper
     * binding that CapsuleCardClickApiDefinition asks for.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): CapsuleAction {
        return CoreCapsuleActionProxy(scope.get<UiIpcManager>(UiIpcManager::class, null, null), scope.get<SeedlingCardHelper>(SeedlingCardHelper::class, null, null))
    }
}
