/*
 * Declares a Koin module that binds core-layer interfaces to concrete implementations, each as a
 * single that Koin builds on first request and then reuses. Each get() inside a definition is
 * resolved by the parameter's type when that definition is first built. The order of definitions
 * in this block therefore does not matter, but every requested type must be registered in some
 * loaded module. Definitions that call androidContext() need the Android context supplied when
 * Koin starts. Some helpers are built inline rather than registered, so only the single that
 * creates them holds them.
 */
package com.heytap.mydevices.core.di

import app.core.BlueToothScanner
import app.core.BtProfileManager
import app.core.ConfigRepository
import app.core.CoroutineProvider
import app.core.DeviceCache
import app.core.PairedDeviceManagerApi
import app.core.DeviceIconSource
import app.core.DeviceMonitor
import app.core.LinkageManagerApi
import app.core.DevicesManagerApi
import app.core.SmartHomeScanner
import app.core.KeepAliveManager
import app.core.MyDeviceDatabaseHelper
import app.core.OpScanner
import app.core.PairedDeviceDbSource
import app.core.PairedDeviceRemoteSource
import app.core.PairedDeviceRepositoryApi
import app.core.ProductWhiteListApi
import app.core.TrackerApi
import com.heytap.mydevices.core.bluetooth.BluetoothProfileManager
import com.heytap.mydevices.core.config.ConfigurationManager
import com.heytap.mydevices.core.device.BlueToothScannerImpl
import com.heytap.mydevices.core.device.DeviceWorkManager
import com.heytap.mydevices.core.device.DevicesManager
import com.heytap.mydevices.core.device.OPSynergyScannerImpl
import com.heytap.mydevices.core.device.SmartHomeScannerImpl
import com.heytap.mydevices.core.linkages.LinkageManager
import com.heytap.mydevices.core.linkages.tracker.TrackerManager
import com.heytap.mydevices.core.paireddevice.PairedDeviceManager
import com.heytap.mydevices.core.paireddevice.PairedDeviceRepository
import com.heytap.mydevices.core.paireddevice.source.PairedDeviceSpSource
import com.heytap.mydevices.core.persist.ProductWhiteListConfig
import com.heytap.mydevices.core.receiver.UserReceiver
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * core 模块的 Koin Module 定义，向 Koin 中装配 core 层的具体实现。
 * 外部通过 Koin.get<Xxx>() 即可获取已注入所有依赖的实现实例。
 */
val deviceCoreModule: Module = module {
    single<ConfigRepository> {
        ConfigurationManager(
            agentManager = get(),
            context = androidContext(),
            config = get(),
        )
    }
    single<DevicesManagerApi> {
        // DeviceCache is constructed here rather than fetched from Koin, so only this
        // DevicesManager holds it; because the definition is a single, one cache exists for the
        // life of the container.
        DevicesManager(
            cache = DeviceCache(),
            aggregation = get(),
            localDataSource = get(),
            keepAliveManager = get(),
            appReceiver = get(),
            deviceAppConfig = get(),
            deviceIconConverter2 = get(),
            deviceMonitor = get(),
        )
    }
    // Bound under its concrete type with no interface, so consumers must request UserReceiver
    // itself; the same applies to the database helper, KeepAliveManager, DeviceWorkManager and
    // DeviceMonitor below.
    single { UserReceiver() }
    single<ProductWhiteListApi> {
        ProductWhiteListConfig(
            context = androidContext(),
            config = get(),
            settings = get(),
            scope = CoroutineProvider.provide(),
        )
    }
    single {
        MyDeviceDatabaseHelper(
            context = androidContext(),
        )
    }
    single {
        KeepAliveManager(
            agentManager = get(),
        )
    }
    single { DeviceWorkManager() }
    single<BtProfileManager> {
        BluetoothProfileManager(
            ctx = androidContext(),
            registry = get(),
            localDataSource = get(),
        )
    }
    // 将 PairedDeviceRepository 注册为 PairedDeviceRepositoryApi 的单例。
    single<PairedDeviceRepositoryApi> {
        // The three data sources are built inline around resolved dependencies and are not
        // registered themselves, so no other definition can get them.
        PairedDeviceRepository(
            context = androidContext(),
            dbSource = PairedDeviceDbSource(get()),
            remoteSource = PairedDeviceRemoteSource(get()),
            spSource = PairedDeviceSpSource(get()),
            accountAction = get(),
            scope = CoroutineProvider.provide(),
        )
    }
    // 将 PairedDeviceManager 注册为 PairedDeviceManagerApi 的单例。
    single<PairedDeviceManagerApi> {
        // The dispatcher comes straight from CoroutineProvider.provide() instead of through Koin,
        // so overriding Koin bindings does not change it.
        PairedDeviceManager(
            providerRegistry = get(),
            deviceRegistry = get(),
            timeReceiver = get(),
            btProfileManager = get(),
            linkageDispatcher = get(),
            configRepository = get(),
            dispatcher = CoroutineProvider.provide(),
            capsuleCardHelper = get(),
        )
    }
    // 将 SmartHomeScannerImpl 注册为 SmartHomeScanner 的单例，依赖设备注册中心和图标转换器。
    single<SmartHomeScanner> {
        SmartHomeScannerImpl(
            registry = get(),
            iconConverter = get(),
        )
    }
    // 将 OPSynergyScannerImpl 注册为 OpScanner 的单例。
    single<OpScanner> {
        OPSynergyScannerImpl(
            extractor = get(),
            actionApi = get(),
            ipcManager = get(),
        )
    }
    // 将 BlueToothScannerImpl 注册为 BlueToothScanner 的单例。
    single<BlueToothScanner> {
        BlueToothScannerImpl(
            registry = get(),
            aggregation = get(),
            deviceOperation = get(),
            iconConverter = get(),
            deviceMonitor = get(),
            deviceWorkManager = get(),
        )
    }
    // As a single, this one DeviceMonitor instance is what both DevicesManager and
    // BlueToothScannerImpl receive from their get() calls.
    single {
        DeviceMonitor(
            localDataSource = get(),
            aggregation = get(),
        )
    }
    single<TrackerApi> { TrackerManager() }
    single {
        // DeviceIconSource is created inline from the Android context and stays private to this
        // helper.
        SeedlingCardHelper(
            iconConverter = get(),
            deviceRegistry = get(),
            iconSource = DeviceIconSource(androidContext()),
        )
    }
    // 将 LinkageManager 注册为 LinkageManagerApi 的单例。
    single<LinkageManagerApi> {
        LinkageManager(
            agent = get(),
            registry = get(),
            linkageLifecycle = get(),
            deviceFeatureRegistry = get(),
            capsuleState = get(),
            appReceiver = get(),
            dispatcher = get<CoroutineDispatcher>(qualifier = named("default")),
        )
    }
}
