/*
 * Picks a status producer for a device and asks it to build a DeviceStatus, passing justCache
 * through unchanged. Devices flagged isSupportSmartHomeDevice get a DeviceStatusProducer with the
 * language use case. Every other device gets a TV, car or default producer, chosen by deviceType.
 * Context and LanguageUsecase come from Koin lazily, on first use. Each getDeviceStatus call
 * builds a fresh producer, since nothing is cached here.
 */
package com.heytap.mydevices.core.controlcenter.producer.devicestatus

import android.content.Context
import app.core.CarDeviceStatusProducer
import app.core.LanguageUsecase
import app.core.DefaultDeviceStatusProducer
import app.core.TvDeviceStatusProducer
import app.core.DeviceStatusProducer
import app.core.DeviceStatusProvider
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Description:状态项数据提供者创建工厂
 */
object DeviceStatusFactory: KoinComponent {
    // 延迟初始化
    private val contextLazy = inject<Context>()
    /**
     * The getter reads contextLazy.value on every access, so Koin resolves the Context on the
     * first processor selection rather than when the object loads.
     */
    private val context get() = contextLazy.value

    /**
     * 惰性初始化获取[LanguageUsecase]
     */
    private val languageUsecaseLazy = inject<LanguageUsecase>()

    /**
     * 外部获取设备状态（会根据设备信息，选择合适的状态卡片数据提供者）
     */
    fun getDeviceStatus(deviceInfo: DeviceInfo, justCache: Boolean): com.oplus.mydevices.domain.entities.plugin.DeviceStatus =
        selectStatusProcessor(deviceInfo).produceStatus(deviceInfo, justCache)

    /**
     * 公开设备状态管理器
     */
    fun getLanguageUsecase(): LanguageUsecase = languageUsecaseLazy.value

    /**
     * 创建设备状态卡片数据提供者
     */
    fun createStatusProcessor(context: Context, info: DeviceInfo): DeviceStatusProvider =
        when(info.deviceType) {
            // 电视
            DeviceType.TV -> TvDeviceStatusProducer(context)
            // 车机
            DeviceType.CAR -> CarDeviceStatusProducer(context)
            // 其他情况
            else -> DefaultDeviceStatusProducer(context)
        }

    /**
     * 根据设备信息选择智能家居 or 经典 设备状态处理类刷新状态项
     */
    fun selectStatusProcessor(info: DeviceInfo): DeviceStatusProvider =
        if (info.isSupportSmartHomeDevice) {
            // 智联设备
            DeviceStatusProducer(context, getLanguageUsecase())
        } else {
            // 经典设备
            createStatusProcessor(context, info)
        }

}
