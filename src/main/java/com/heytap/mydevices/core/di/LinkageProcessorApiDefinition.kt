/*
 * Supplies a Koin definition for LinkageProcessorApi that chooses, by build flavor, between a full
 * LinkageProcessor and LinkageProcessorExport. The full processor gathers six collaborators from
 * the scope, including both the single and the multi linkage connector.
 */
package com.heytap.mydevices.core.di

import app.core.DevicePropProvider
import app.core.DeviceRegistry
import app.core.KeepAliveManager
import app.core.LinkageProcessorApi
import app.core.LinkageProcessor
import app.core.LinkageProcessorExport
import app.core.TrackerManagerApi
import app.core.SingleLinkageConnector
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.core.linkages.connector.MultiLinkageConnector
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LinkageProcessorApiDefinition : Lambda<LinkageProcessorApi>(2), Function2<Scope, ParametersHolder, LinkageProcessorApi> {

    companion object {
        @JvmField
        val INSTANCE = LinkageProcessorApiDefinition()
    }

    // Only the domestic flavor gets the full linkage processor; others get the export stub.
    override fun invoke(scope: Scope, it: ParametersHolder): LinkageProcessorApi {
        if (FlavorUtils.isDomestic()) {
            // MultiLinkageConnector is requested by its concrete class, the type that
            // MultiLinkageConnectorDefinition produces, so if that is the bound definition, its
            // nine dependencies are resolved as well when this branch runs.
            return LinkageProcessor(scope.get<TrackerManagerApi>(TrackerManagerApi::class, null, null), scope.get<SingleLinkageConnector>(SingleLinkageConnector::class, null, null), scope.get<MultiLinkageConnector>(MultiLinkageConnector::class, null, null), scope.get<DeviceRegistry>(DeviceRegistry::class, null, null), scope.get<KeepAliveManager>(KeepAliveManager::class, null, null), scope.get<DevicePropProvider>(DevicePropProvider::class, null, null))
        }
        // No scope lookups happen on this path, so non-domestic builds don't need resolvable
        // definitions for any of the six dependencies above.
        return LinkageProcessorExport()
    }
}
