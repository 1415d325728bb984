/*
 * Top-level Koin definition lambdas, each a Scope extension that ignores its ParametersHolder.
 * Every bare get() resolves by the type of the constructor parameter it fills, so two parameters
 * of one type would receive the same binding. Only dispatchers carry a qualifier, "io" or
 * "default", and resolution fails if that named binding is missing. A few definitions construct
 * helper objects inline rather than resolving them, so Koin never hands those helpers to anyone
 * else.
 */
package com.heytap.mydevices.core.di

import app.core.BluetoothScanner
import app.core.BtProfileManager
import app.core.DeviceCache
import app.core.PairedDeviceManagerApi
import app.core.DeviceIconSource
import app.core.DeviceManager
import app.core.DeviceMonitor
import app.core.LinkageManagerApi
import app.core.DevicesManagerApi
import app.core.KeepAliveManager
import app.core.MyDeviceDatabaseHelper
import app.core.OpScanner
import app.core.PairedDeviceDbSource
import app.core.PairedDeviceRemoteSource
import app.core.PairedDeviceStore
import app.core.TrackerManagerApi
import app.core.SmartHomeScanner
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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/*
 * The DeviceCoreModuleInit definitions that have no definition file of their own; each builds what
 * deviceCoreModule builds for the same type, with the constructors' own parameter order.
 */

internal val ConfigRepositoryDefinition: Scope.(ParametersHolder) -> ConfigurationManager = {
    ConfigurationManager(get(), androidContext(), get())
}

/**
 * Seven bindings are resolved by parameter type, after the new DeviceCache.
 */
internal val DevicesManagerDefinition: Scope.(ParametersHolder) -> DevicesManagerApi = {
    // The DeviceCache belongs to this DevicesManager alone.
    DevicesManager(DeviceCache(), get(), get(), get(), get(), get(), get(), get())
}

/**
 * Takes no dependencies; each invocation returns a new receiver.
 */
internal val UserReceiverDefinition: Scope.(ParametersHolder) -> UserReceiver = { UserReceiver() }

/**
 * ProductWhiteListConfig is the DeviceManager implementation, and its work runs on the "io"-named
 * dispatcher.
 */
internal val DeviceManagerDefinition: Scope.(ParametersHolder) -> DeviceManager = {
    ProductWhiteListConfig(androidContext(), get(), get(), get<CoroutineDispatcher>(named("io")))
}

/**
 * Needs only the Android context, so it fails only if Koin has none.
 */
internal val MyDeviceDatabaseHelperDefinition: Scope.(ParametersHolder) -> MyDeviceDatabaseHelper = { MyDeviceDatabaseHelper(androidContext()) }

internal val KeepAliveManagerDefinition: Scope.(ParametersHolder) -> KeepAliveManager = { KeepAliveManager(get()) }

/**
 * Takes no dependencies; each invocation returns a new DeviceWorkManager.
 */
internal val DeviceWorkManagerDefinition: Scope.(ParametersHolder) -> DeviceWorkManager = { DeviceWorkManager() }

/**
 * BluetoothProfileManager takes the Android context plus two bindings resolved by type.
 */
internal val BtProfileManagerDefinition: Scope.(ParametersHolder) -> BtProfileManager = {
    BluetoothProfileManager(androidContext(), get(), get())
}

/**
 * Each inline source receives one binding chosen by its own constructor parameter type, and the
 * repository's dispatcher is the "io"-named one.
 */
internal val PairedDeviceStoreDefinition: Scope.(ParametersHolder) -> PairedDeviceStore = {
    // The three sources are built with the repository and held by it alone.
    PairedDeviceRepository(
        androidContext(),
        PairedDeviceDbSource(get()),
        PairedDeviceRemoteSource(get()),
        PairedDeviceSpSource(get()),
        get(),
        get<CoroutineDispatcher>(named("io")),
    )
}

/**
 * Seven unqualified bindings go to PairedDeviceManager, with the "io"-named dispatcher in the
 * seventh position.
 */
internal val PairedDeviceManagerApiDefinition: Scope.(ParametersHolder) -> PairedDeviceManagerApi = {
    PairedDeviceManager(get(), get(), get(), get(), get(), get(), get<CoroutineDispatcher>(named("io")), get())
}

internal val SmartHomeScannerDefinition: Scope.(ParametersHolder) -> SmartHomeScanner = { SmartHomeScannerImpl(get(), get()) }

internal val OpScannerDefinition: Scope.(ParametersHolder) -> OpScanner = { OPSynergyScannerImpl(get(), get(), get()) }

internal val BluetoothScannerDefinition: Scope.(ParametersHolder) -> BluetoothScanner = {
    BlueToothScannerImpl(get(), get(), get(), get(), get(), get())
}

internal val DeviceMonitorDefinition: Scope.(ParametersHolder) -> DeviceMonitor = { DeviceMonitor(get(), get()) }

/**
 * Takes no dependencies, so resolving TrackerManagerApi never fails on a missing binding.
 */
internal val TrackerManagerApiDefinition: Scope.(ParametersHolder) -> TrackerManagerApi = { TrackerManager() }

internal val SeedlingCardHelperDefinition: Scope.(ParametersHolder) -> SeedlingCardHelper = {
    // The DeviceIconSource is made for SeedlingCardHelper alone.
    SeedlingCardHelper(get(), get(), DeviceIconSource(androidContext()))
}

/**
 * Unlike the paired-device definitions, LinkageManager runs on the "default"-named dispatcher
 * rather than "io".
 */
internal val LinkageManagerDefinition: Scope.(ParametersHolder) -> LinkageManagerApi = {
    LinkageManager(get(), get(), get(), get(), get(), get(), get<CoroutineDispatcher>(named("default")))
}
