/*
 * Builds the dependency graph for the device UI layer as a Koin module, and each block runs only
 * when its type is first requested. Every block passes its Koin Scope (this) and the caller's
 * ParametersHolder (it) to a Definition function, which resolves its own dependencies from that
 * scope. A single block yields one shared instance per Koin container, a factory block builds a
 * new instance on every get, and a scope block ties its objects to one activity type. A named
 * entry is keyed by its type plus its qualifier, so a lookup must use the same named() string to
 * find it.
 */
package com.oplus.mydevices.injector

import app.core.AccountAction
import app.core.AccountDeviceAction
import app.core.BlueToothProxyApi
import app.core.CardsBindingDao
import app.core.CardsStatistics
import app.core.LanguageUsecase
import app.core.DeviceRepository
import app.core.PairedDeviceStore
import app.core.LanguageRepositoryApi
import app.core.BusinessSauUpdateManager
import app.core.SettingsRepositoryApi
import app.core.ActivityLifecycleHandlerApi
import app.core.BtCardProvider
import app.core.CapsuleCardClickApi
import app.core.CardActions
import app.core.CardBindingManager
import app.core.CardEventDispatcher
import app.core.CardLifecycleHandlerApi
import app.core.CardLifecycleListener
import app.core.CardDeviceMapping
import app.core.CardDeviceMappingHandler
import app.core.CardModelConfig
import app.core.CardNotificationManager
import app.core.CardRepository
import app.core.CardSettingsActionApi
import app.core.CardProcessSpImpl
import app.core.CardSettingsStore
import app.core.CardsDataSource
import app.core.CardsManagerApi
import app.core.ControllerRegistry
import app.core.DebugOptionsApi
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceCardController
import app.core.DeviceChangeHandlerApi
import app.core.DeviceDeleteManager
import app.core.DeviceEventSource
import app.core.DeviceFlagStore
import app.core.DeviceLocalDao
import app.core.DeviceManager
import app.core.DeviceVisibilityManager
import app.core.DevicesDataSource
import com.oplus.mydevices.data.source.DevicesLocalDataSource
import app.core.DevicesStore
import app.core.FastAppCardViewCacheManager
import app.core.OperationSource
import app.core.PackageAllowChecker
import app.core.PairedDeviceDaoApi
import app.core.ProductModelStore
import app.core.PairedDeviceUsecase
import app.core.QuickAppCardDispatcher
import app.core.QuickCardDeviceApi
import app.core.QuickCardsController
import app.core.UiIpcManager

import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.heytap.mydevices.statistics.ports.HomeCardStatistics
import com.oplus.mydevices.capsule.CapsuleProcessor
import com.oplus.mydevices.capsule.UiInterfaceManager
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.manager.CardDataManager
import com.oplus.mydevices.quickapp.manager.DeviceDataCacheManager
import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import com.oplus.mydevices.quickapp.manager.QuickCardsLifecycleManager
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.languge.CardLanguageManager
import com.oplus.mydevices.remotecards.quickcardsettings.QuickCardSettingsActivity
import com.oplus.mydevices.remotecards.settings.CardSettingsActivity
import com.oplus.mydevices.sau.SauConfigDao
import com.oplus.mydevices.service.processor.UISmartHomeSdkReqProcessor
import com.oplus.mydevices.smarthome.action.SmarthomeApi
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase

import kotlinx.coroutines.CoroutineDispatcher

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Registers the singletons, factories and activity scopes of the device UI base module.
 */
fun Module.deviceUIModuleBase() {
    // The qualifier strings here must match the get sites exactly. These are singles, so one
    // object is created on first request and is kept for as long as the Koin container lives.
    single(named("ApplicationIOScope")) {
        ApplicationIOScopeDefinition(this, it)
    }
    single(named("ApplicationDefaultScope")) {
        ApplicationDefaultScopeDefinition(this, it)
    }
    single { SmartEngineProviderDefinition(this, it) }

    // Dao
    single { SauConfigDaoDefinition(this, it) }
    // Unqualified singles are keyed only by the return type of their Definition function. Two of
    // them returning the same type would compete for one key, so a new entry needs a distinct type
    // or a qualifier.
    single { CardsManagerApiDefinition(this, it) }
    single { DeviceAppConfigDefinition(this, it) }
    single { AppReceiverDefinition(this, it) }
    single { CardsDataSourceDefinition(this, it) }
    single { InnerIpcManagerFactory(this, it) }
    single { OpDeviceSdkApiDefinition(this, it) }
    single { SmarthomeApiDefinition(this, it) }

    // The explicit type argument registers this instance under DevicesStore. A get of the concrete
    // class would not find it, so callers must ask for the interface.
    single<DevicesStore> { DevicesDaoDefinition(this, it) }
    single<SettingsRepositoryApi> {
        SettingsRepositoryDefinition(this, it)
    }

    single { CardLanguageManagerDefinition(this, it) }
    single { CardsBindingManagerDefinition(this, it) }
    single { CardProductWhiteListConfigDefinition(this, it) }
    single<CardsBindingDao> { CardsBindingDaoDefinition(this, it) }
    single { UiInterfaceManagerDefinition(this, it) }
    single { CapsuleProcessorDefinition(this, it) }
    single { OperationUsecaseDefinition(this, it) }
    single { UIProcessManagerDefinition(this, it) }
    single { TimeReceiverDefinition(this, it) }
    // These six singles differ only by qualifier, which lets them share a return type without
    // clashing. An unqualified get of that type does not reach any of them.
    single(named("ipe")) { IpeDeviceControlDefinition(this, it) }
    single(named("bt-device")) { ReceiverHandlerDefinition(this, it) }
    single(named("airpods")) { BtAirpodsCardCommanderDefinition(this, it) }
    single(named("deviceapp")) { DeviceAppPluginDefinition(this, it) }
    single(named("melody")) { MelodyCommandSenderDefinition(this, it) }
    single(named("opsynergy")) { CardEventForwarderDefinition(this, it) }

    single { ProductCardModelConfigDefinition(this, it) }
    single { QuickAppCardActionDefinition(this, it) }
    single { CardNotificationManagerDefinition(this, it) }
    single { DeviceDataCacheManagerDefinition(this, it) }
    single { DeviceDataCacheDefinition(this, it) }
    single { InitialDeviceReadyTrackerDefinition(this, it) }
    single { CardDataManagerDefinition(this, it) }
    single<CardBindingManager> { CardBindingManagerDefinition(this, it) }

    // handler 模块
    single<CardDeviceMapping> {
        CardDeviceMappingDefinition(this, it)
    }
    single<CardLifecycleHandlerApi> {
        CardLifecycleHandlerDefinition(this, it)
    }

    single<DeviceChangeHandlerApi> {
        DeviceChangeHandlerDefinition(this, it)
    }

    single<ActivityLifecycleHandlerApi> {
        ActivityLifecycleHandlerDefinition(this, it)
    }
    single<DeviceEventSource> {
        UIDataRefreshMonitorDefinition(this, it)
    }
    // Registered under QuickCardsLifecycleManager so that the CardLifecycleListener entry below
    // can resolve and re-expose this same object.
    single<QuickCardsLifecycleManager> {
        QuickCardsLifecycleManagerDefinition(this, it)
    }

    // This hands out the QuickCardsLifecycleManager singleton above, so code that asks for
    // CardLifecycleListener gets the same object and shares its state.
    single<CardLifecycleListener> {
        CardLifecycleListenerDefinition(this, it)
    }
    single<QuickCardsController> {
        QuickCardsControllerDefinition(this, it)
    }

    single<QuickCardDeviceApi> { QuickCardDeviceApiDefinition(this, it) }

    // From here on, most entries are factories. Each get builds a fresh object, so state held
    // inside one is not shared with another caller.
    factory<QuickAppCardDispatcher> {
        QuickAppCardDispatcherDefinition(this, it)
    }

    factory<CardEventDispatcher> {
        CardEventDispatcherDefinition(this, it)
    }

    // CardRepository has two factory registrations in this function, here and further down.
    factory<CardRepository> {
        OverriddenCardRepositoryDefinition(this, it)
    }

    factory<PairedDeviceDaoApi> { PairedDeviceDaoApiDefinition(this, it) }
    factory<CardActions> {
        CardActionsDefinition(this, it)
    }

    factory<ControllerRegistry> {
        ControllerRegistryDefinition(this, it)
    }

    factory<UISmartHomeSdkReqProcessor> {
        UISmartHomeSdkReqProcessorDefinition(this, it)
    }

    factory<PairedDeviceUsecase> {
        PairedDeviceUsecaseDefinition(this, it)
    }

    factory<DeviceVisibilityManager> {
        DeviceVisibilityManagerDefinition(this, it)
    }

    factory<DeviceDeleteManager> {
        DelDeviceManagerFactory(this, it)
    }

    factory<DeviceCardController> {
        DeviceCardControllerFactory(this, it)
    }

    factory<CardSettingsStore> {
        CardSettingsStoreDefinition(this, it)
    }

    factory<BusinessSauUpdateManager> {
        BusinessSauUpdateManagerDefinition(this, it)
    }
    factory<DebugOptionsApi> { DebugOptionsApiDefinition(this, it) }
    factory<CardSettingsActionApi> { CardSettingsActionApiDefinition(this, it) }

    factory<SmartEngineCompat> {
        SmartEngineCompatDefinition(this, it)
    }

    factory<PairedDeviceStore> {
        PairedDeviceRepositoryDefinition(this, it)
    }
    factory<DeviceFlagStore> {
        ErrorStateCheckerDefinition(this, it)
    }
    factory<RemoteCardsAction> {
        RemoteCardsActionDefinition(this, it)
    }
    factory<ProductModelStore> {
        ProductModelStoreDefinition(this, it)
    }
    factory<DevicesDataSource> {
        // Each get() is resolved by the type of the matching DevicesLocalDataSource constructor
        // parameter. If a parameter has no registered definition, resolution fails when this
        // factory is first requested, not when the module loads.
        DevicesLocalDataSource(get(), get(), get(), get())
    }

    factory<PackageAllowChecker> {
        PackageAllowCheckerDefinition(this, it)
    }
    factory<CardRepository> {
        CardRepositoryDefinition(this, it)
    }
    factory<DevicesRepositoryUsecase> {
        DevicesRepositoryUsecaseDefinition(this, it)
    }
    factory<DeviceLocalDao> {
        DeviceLocalDaoDefinition(this, it)
    }
    factory<OperationSource> {
        OperationRepositoryFactory(this, it)
    }
    factory<CapsuleCardClickApi> {
        CapsuleCardClickApiDefinition(this, it)
    }
    factory<LanguageRepositoryApi> {
        LanguageRepositoryDefinition(this, it)
    }
    factory<AccountDeviceAction> {
        AccountDeviceActionDefinition(this, it)
    }
    // This single sits among factories. It is built once and keeps whatever instances it resolved
    // at that moment, including factory-made ones, for the rest of the container's life.
    single<DeviceRepository> {
        DevicesRepositoryFactory(this, it)
    }
    factory<BlueToothProxyApi> {
        BlueToothProxyDefinition(this, it)
    }
    factory<AccountAction> {
        AccountActionDefinition(this, it)
    }
    factory<LanguageUsecase> {
        LanguageUsecaseDefinition(this, it)
    }
    factory<HomeCardStatistics> {
        HomeCardStatisticsFactory(this, it)
    }
    factory<CardsStatistics> {
        // The constructor takes no dependencies, so it is called directly and each request gets a
        // new CardsStatistics.
        CardsStatistics()
    }
    // A plain get<CoroutineDispatcher>() with no qualifier resolves to Default, as in the core
    // module. Blocking work must ask for the "io" name.
    factory<CoroutineDispatcher> {
        DefaultDispatcherFactory(this, it)
    }
    factory<CoroutineDispatcher>(named("io")) {
        IoDispatcherFactory(this, it)
    }
    // named("default") is a separate key from the unqualified dispatcher. A caller asking for this
    // name gets NamedDefaultDispatcherFactory's result, not the one above.
    factory<CoroutineDispatcher>(named("default")) {
        NamedDefaultDispatcherFactory(this, it)
    }

    // This manager can be resolved only through a DeviceCardHomeActivity scope, with one instance
    // per open scope. A get from the root scope finds no definition.
    scope<DeviceCardHomeActivity> {
        scoped<FastAppCardViewCacheManager> { FastAppCardViewCacheManagerFactory(this, it) }
    }

    // Each settings activity gets its own checker and callback.
    scope<CardSettingsActivity> {
        scoped { SmartEngineCheckerFactory(this, it) }
        scoped { CardUpdateCallbackFactory(this, it) }
    }

    // These objects are keyed under QuickCardSettingsActivity's scope. They stay apart from the
    // CardSettingsActivity entries even if the factories return the same types.
    scope<QuickCardSettingsActivity> {
        scoped { QuickCardSettingsSmartEngineCheckerFactory(this, it) }
        scoped { QuickCardSettingsCardUpdateCallbackFactory(this, it) }
    }
}
