/*
 * Turns a flow of loading results into a flow of device collections, with exactly one collection
 * emitted per upstream value, in order. Work starts only when a downstream collector collects.
 * Each failure is passed to the CardsManager and becomes an empty list. Each success clears the
 * manager's deviceStateError flag and yields independent copies of the devices.
 */
package com.oplus.mydevices.remotecards.data

import app.core.Device
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DevicesFlowMapper(
    private val upstream: Flow<DataResult<*>>,
    private val manager: CardsManager,
) : Flow<Collection<DeviceInfo>?> {
    override suspend fun collect(collector: FlowCollector<Collection<DeviceInfo>?>) {
        upstream.collect(object : FlowCollector<DataResult<*>> {
            override suspend fun emit(value: DataResult<*>) {
                val arrayList: Collection<DeviceInfo> = if (!DataResultKt.getSucceeded(value)) {
                    manager.onDeviceLoadedFailed(value)
                    // An empty list is emitted instead of skipping, so downstream still sees every
                    // result.
                    emptyList<DeviceInfo>()
                } else {
                    manager.deviceStateError = false
                    val list = (value as DataResult.Success<List<Device>>).data

                    // With LONG_OR_DOUBLE, numbers read into untyped fields become Long, or Double
                    // when fractional; Gson's default would make every such number a Double.
                    val gson = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                    // Deep copy of each device through a JSON round trip
                    list.map { deviceInfo ->
                        gson.fromJson(
                            gson.toJson(deviceInfo as DeviceInfo),
                            DeviceInfo::class.java
                        )
                    }
                }
                collector.emit(arrayList)
                Unit
            }
        })
    }
}
