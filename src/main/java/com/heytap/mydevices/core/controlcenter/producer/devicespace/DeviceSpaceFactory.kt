package com.heytap.mydevices.core.controlcenter.producer.devicespace

import app.core.ClassicModeSpaceProducer
import app.core.SecondarySpaceProducer
import app.core.SpaceResponseProducer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap

object DeviceSpaceFactory : KoinComponent {
    /**
     * Keyed by spaceType and filled on the first getSpace call for that id, so later calls return
     * the cached producer without going through Koin again.
     */
    private val cache = ConcurrentHashMap<Int, SpaceResponseProducer>()

    /**
     * Resolved from Koin on the first getClassicProducer call, not when the object loads.
     */
    private val classicProducerLazy = inject<ClassicModeSpaceProducer>()

    /**
     * 获取经典模式下的提供者。
     */
    internal fun getClassicProducer() = classicProducerLazy.value


    /**
     * 根据类型获取对应的提供者，首次获取后缓存。
     *
     * @param spaceType 类型 Id，1 为经典模式，其余使用次要提供者。
     * @return [SpaceResponseProducer] 实例。
     */
    fun getSpace(spaceType: Int) : SpaceResponseProducer = cache[spaceType] ?: when (spaceType) {
        1 -> {
            getClassicProducer()
        }
        2 -> {
            getSecondaryProducer()
        }
        else ->{
            // Every id other than 1, including 2, gets the secondary producer.
            getSecondaryProducer()
        }
    }.also { cache[spaceType] = it }

    private val secondaryProducerLazy = inject<SecondarySpaceProducer>()

    fun getSecondaryProducer() = secondaryProducerLazy.value

}
