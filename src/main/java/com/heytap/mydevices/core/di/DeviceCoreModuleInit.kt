// Koin's inline single/factory builders register definitions through these internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.heytap.mydevices.core.di

import app.core.AccountAction
import app.core.AccountDeviceAction
import app.core.ActiveSwitchPolicy
import app.core.AutoConnectLimit
import app.core.AudioMonitor
import app.core.HomeDataSource
import app.core.BtProfileManager
import app.core.CapsuleAction
import app.core.CapsuleCardClickApi
import app.core.CardModelConfig
import app.core.ClickEventProducer
import app.core.PanelDeviceStateProducer
import app.core.CardSettingsActionApi
import app.core.CardSettingsStore
import app.core.LanguageUsecase
import app.core.CardsService
import app.core.ClassicModeSpaceProducer
import app.core.ControlCenterManagerApi
import app.core.CoreDeviceManager
import app.core.DebugOptionsApi
import app.core.DeviceActionApi
import app.core.PairedDeviceManagerApi
import app.core.ExtraMapProducer
import app.core.DeviceEventSource
import app.core.LinkageDeviceProcessorApi
import app.core.DeviceFlagStore
import app.core.DeviceIconConverterApi
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceLocalDao
import app.core.DeviceManager
import app.core.DeviceMonitor
import app.core.DeviceOperation
import app.core.DevicePropProvider
import app.core.DeviceRegistry
import app.core.LinkageManagerApi
import app.core.DevicesManagerApi
import app.core.SecondarySpaceProducer
import app.core.SettingsManagerApi
import app.core.DevicesStore
import app.core.DeviceVisibilityManager
import app.core.DnsResultCallback
import app.core.KeepAliveManager
import app.core.LinkageDispatcher
import app.core.LinkageProcessorApi
import app.core.MyDeviceDatabaseHelper
import app.core.OpScanner
import app.core.PairedDeviceDaoApi
import app.core.PairedDeviceUsecase
import app.core.LanguageRepositoryApi
import app.core.TrackerManagerApi
import app.core.SettingsRepositoryApi
import app.core.SingleLinkageConnector
import app.core.SmartHomeScanner
import app.core.BundleTransport
import app.core.UIProcessStartLimiterApi
import app.core.UiIpcManager
import app.core.AgentManager
import app.core.ConfigRepository
import app.core.PairedDeviceStore
import app.core.BluetoothScanner
import app.core.DeviceStateStore

import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.device.DeviceWorkManager
import com.heytap.mydevices.core.device.airpods.IAirPodsManager
import com.heytap.mydevices.core.linkages.connector.MultiLinkageConnector
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.heytap.mydevices.core.receiver.UserReceiver
import com.heytap.mydevices.core.seedling.SeedlingCardHelper

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineDispatcher

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry

/**
 * The object acts as a Koin module declaration block. Koin's module builder takes a Module.() ->
 * Unit, which at runtime is a Function1<Module, Unit>, and extending Lambda with arity 1 lets this
 * object pass as that function. Being a Kotlin object, it has one instance, and each call of
 * invoke on a Module adds the same seventy-two definitions to that module's index: forty-one
 * singletons first, then thirty-one factories.
 */
internal object DeviceCoreModuleInit : Lambda<Unit>(1), Function1<Module, Unit> {
    /**
     * invoke only registers definitions; it builds nothing. Each definition lambda runs only when
     * something later asks Koin for its type. So the order of the blocks below does not decide
     * which dependency exists first, and a lambda may ask for a type that is registered further
     * down in this method.
     */
    public override fun invoke(module: Module) {
        // Every definition below uses the root scope qualifier, so none is tied to a custom scope
        // and all resolve through the root scope. The qualifier is also the last part of each
        // index key: for ConfigRepository with no name, the key is
        // "app.core.ConfigRepository::_root_", and the empty middle part comes from the null name
        // qualifier.
        val qualifier = ScopeRegistry.rootScopeQualifier

        // The BeanDefinition arguments are, in order: scope qualifier, primary type, name
        // qualifier (null, so unnamed), definition lambda, kind and secondary types.
        // SingleInstanceFactory runs the lambda on the first get and returns the cached object
        // after that. Parameters passed with that first get reach the lambda, and parameters on
        // later gets never do, because the cached value is returned first.
        val factory = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            ConfigRepository::class,
            null,
            definition = ConfigRepositoryDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        // indexPrimaryType stores the factory in the module's mapping under the key built from
        // primary type, name qualifier and scope qualifier. Lookups go only through these keys, so
        // a block without this call would create a factory that no get could ever reach.
        module.indexPrimaryType(factory)
        // _createdAtStart is the module-wide flag set when the module is created with
        // createdAtStart = true. Nothing in invoke changes it, so for one module either every
        // singleton here is queued for eager creation or none is.
        if (module._createdAtStart) {
            // prepareForCreationAtStart adds the factory to the module's eager set, and Koin
            // builds those instances when it creates eager instances at start. A definition lambda
            // that throws then fails during startup rather than at the first get.
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)

        val factory2 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DevicesManagerApi::class,
            null,
            definition = DevicesManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory2)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory2)
        }
        KoinDefinition(module, factory2)

        // AgentManager is a singleton keyed by its own class. Every component that injects
        // AgentManager therefore shares one object for the life of the Koin instance, and any
        // state kept inside it is seen by all of them.
        val factory3 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            AgentManager::class,
            null,
            definition = AgentManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory3)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory3)
        }
        KoinDefinition(module, factory3)

        // The key is CardsService, while the lambda is named CardsProxyManagerDefinition. Callers
        // ask for CardsService and receive whatever that lambda returns. Renaming the lambda
        // leaves lookups unchanged, but changing the class literal here changes the key every
        // caller depends on.
        val factory4 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            CardsService::class,
            null,
            definition = CardsProxyManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory4)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory4)
        }
        KoinDefinition(module, factory4)

        // The lambda is taken from DevicesStoreDefinition.INSTANCE. BeanDefinition only keeps the
        // reference, and the singleton factory calls it only while no DevicesStore instance is
        // cached.
        val factory5 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DevicesStore::class,
            null,
            definition = DevicesStoreDefinition.INSTANCE,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory5)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory5)
        }
        KoinDefinition(module, factory5)

        val factory6 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            UiIpcManager::class,
            null,
            definition = UiIpcManagerFactory,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory6)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory6)
        }
        KoinDefinition(module, factory6)

        // The object returned by AirpodsManagerFactory can be found only through IAirPodsManager.
        // Its concrete class is not a key in this module, so injecting the implementation type
        // directly finds nothing here.
        val factory7 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            IAirPodsManager::class,
            null,
            definition = AirpodsManagerFactory,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory7)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory7)
        }
        KoinDefinition(module, factory7)

        val factory8 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceAppConfigManagerApi::class,
            null,
            definition = DeviceAppConfigFactory,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory8)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory8)
        }
        KoinDefinition(module, factory8)

        // A singleton receiver means every get of AppReceiver returns the same object. Code that
        // registers it and code that later unregisters it therefore act on one instance.
        // UserReceiver and TimeReceiver below follow the same singleton pattern.
        val factory9 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            AppReceiver::class,
            null,
            definition = AppReceiverFactory,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory9)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory9)
        }
        KoinDefinition(module, factory9)

        val factory10 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            UserReceiver::class,
            null,
            definition = UserReceiverDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory10)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory10)
        }
        KoinDefinition(module, factory10)

        val factory11 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceManager::class,
            null,
            definition = DeviceManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory11)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory11)
        }
        KoinDefinition(module, factory11)

        // All users of MyDeviceDatabaseHelper share one helper. DeviceLocalDao and
        // PairedDeviceDaoApi further down are factories, so each of those can be a new object
        // while this helper stays the same.
        val factory12 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            MyDeviceDatabaseHelper::class,
            null,
            definition = MyDeviceDatabaseHelperDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory12)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory12)
        }
        KoinDefinition(module, factory12)

        val factory13 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            KeepAliveManager::class,
            null,
            definition = KeepAliveManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory13)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory13)
        }
        KoinDefinition(module, factory13)

        // DeviceWorkManager comes from the core device package rather than the shared core types,
        // but it is registered the same way: root scope, no name, one cached instance.
        val factory14 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceWorkManager::class,
            null,
            definition = DeviceWorkManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory14)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory14)
        }
        KoinDefinition(module, factory14)

        val factory15 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            BtProfileManager::class,
            null,
            definition = BtProfileManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory15)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory15)
        }
        KoinDefinition(module, factory15)

        // PairedDeviceStore and PairedDeviceManagerApi are shared singletons. PairedDeviceDaoApi
        // and PairedDeviceUsecase further down are factories, so each get of those two yields a
        // fresh object even though these two are shared.
        val factory16 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            PairedDeviceStore::class,
            null,
            definition = PairedDeviceStoreDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory16)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory16)
        }
        KoinDefinition(module, factory16)

        // secondaryTypes is empty, so this singleton is found only under PairedDeviceManagerApi.
        // ExtraMapProducer and DeviceEventSource have their own definitions further down with their
        // own definition lambdas, and a lookup of either of those types never reaches this
        // definition.
        val factory17 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            PairedDeviceManagerApi::class,
            null,
            definition = PairedDeviceManagerApiDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory17)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory17)
        }
        KoinDefinition(module, factory17)

        // SmartHomeScanner, OpScanner and BluetoothScanner are three separate keys with three
        // separate singletons. Asking for one scanner type never returns another, and each keeps
        // its own cached instance.
        val factory18 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            SmartHomeScanner::class,
            null,
            definition = SmartHomeScannerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory18)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory18)
        }
        KoinDefinition(module, factory18)

        val factory19 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            OpScanner::class,
            null,
            definition = OpScannerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory19)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory19)
        }
        KoinDefinition(module, factory19)

        val factory20 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            BluetoothScanner::class,
            null,
            definition = BluetoothScannerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory20)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory20)
        }
        KoinDefinition(module, factory20)

        // DeviceMonitor and AudioMonitor further down are distinct singletons. Each is built once
        // by its own lambda the first time it is requested, or at start when the eager flag is
        // set.
        val factory21 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceMonitor::class,
            null,
            definition = DeviceMonitorDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory21)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory21)
        }
        KoinDefinition(module, factory21)

        val factory22 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            TrackerManagerApi::class,
            null,
            definition = TrackerManagerApiDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory22)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory22)
        }
        KoinDefinition(module, factory22)

        val factory23 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            SeedlingCardHelper::class,
            null,
            definition = SeedlingCardHelperDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory23)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory23)
        }
        KoinDefinition(module, factory23)

        val factory24 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            LinkageManagerApi::class,
            null,
            definition = LinkageManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory24)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory24)
        }
        KoinDefinition(module, factory24)

        // The key is DeviceOperation, and the builder is DeviceOperationManagerDefinition.
        // Injection sites must ask for DeviceOperation, because the name of the lambda plays no
        // part in lookup.
        val factory25 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceOperation::class,
            null,
            definition = DeviceOperationManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory25)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory25)
        }
        KoinDefinition(module, factory25)

        val factory26 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            AudioMonitor::class,
            null,
            definition = AudioMonitorDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory26)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory26)
        }
        KoinDefinition(module, factory26)

        // SettingsRepositoryApi here and SettingsManagerApi next are separate singletons with
        // separate lambdas. Whether one uses the other is decided inside those lambdas, at first
        // get, not by the order of these blocks.
        val factory27 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            SettingsRepositoryApi::class,
            null,
            definition = SettingsRepositoryDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory27)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory27)
        }
        KoinDefinition(module, factory27)

        val factory28 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            SettingsManagerApi::class,
            null,
            definition = SettingsManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory28)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory28)
        }
        KoinDefinition(module, factory28)

        val factory29 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceIconConverterApi::class,
            null,
            definition = DeviceIconConverterDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory29)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory29)
        }
        KoinDefinition(module, factory29)

        val factory30 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            ControlCenterManagerApi::class,
            null,
            definition = ControlCenterManagerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory30)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory30)
        }
        KoinDefinition(module, factory30)

        // ClassicModeSpaceProducer and SecondarySpaceProducer are registered as two independent
        // singletons. A caller that needs both must request each type; neither key resolves to the
        // other.
        val factory31 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            ClassicModeSpaceProducer::class,
            null,
            definition = ClassicModeSpaceProducerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory31)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory31)
        }
        KoinDefinition(module, factory31)

        val factory32 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            SecondarySpaceProducer::class,
            null,
            definition = SecondarySpaceProducerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory32)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory32)
        }
        KoinDefinition(module, factory32)

        // ClickEventProducer is built by CardEventFactoryDefinition. The key is the producer type,
        // so every request for ClickEventProducer shares the single object that lambda returns.
        val factory33 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            ClickEventProducer::class,
            null,
            definition = CardEventFactoryDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory33)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory33)
        }
        KoinDefinition(module, factory33)

        val factory34 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            PanelDeviceStateProducer::class,
            null,
            definition = PanelDeviceStateProducerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory34)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory34)
        }
        KoinDefinition(module, factory34)

        // This is the dedicated ExtraMapProducer definition. It has its own singleton, separate
        // from the PairedDeviceManagerApi one above.
        val factory35 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            ExtraMapProducer::class,
            null,
            definition = ExtraMapProducerDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory35)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory35)
        }
        KoinDefinition(module, factory35)

        // UIProcessStartLimiterApi is a singleton, so every caller works through one limiter
        // object. Any count or timestamp it keeps is therefore shared across all callers rather
        // than reset per request.
        val factory36 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            UIProcessStartLimiterApi::class,
            null,
            definition = UIProcessStartLimiterDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory36)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory36)
        }
        KoinDefinition(module, factory36)

        // DeviceEventSource is built by UIDataRefreshMonitorDefinition. Subscribers that inject
        // DeviceEventSource all receive the same cached object.
        val factory37 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DeviceEventSource::class,
            null,
            definition = UIDataRefreshMonitorDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory37)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory37)
        }
        KoinDefinition(module, factory37)

        val factory38 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            LanguageRepositoryApi::class,
            null,
            definition = LanguageRepositoryDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory38)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory38)
        }
        KoinDefinition(module, factory38)

        // CardModelConfig is keyed by that type and built by ProductCardModelConfigDefinition, so
        // injection sites ask for CardModelConfig, not for a product-specific type.
        val factory39 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            CardModelConfig::class,
            null,
            definition = ProductCardModelConfigDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory39)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory39)
        }
        KoinDefinition(module, factory39)

        val factory40 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            DevicePropProvider::class,
            null,
            definition = DevicePropProviderDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory40)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory40)
        }
        KoinDefinition(module, factory40)

        // TimeReceiver is the last singleton. Every definition after it is a factory, so any type
        // below that needs shared state has to get it from one of the singletons above.
        val factory41 = SingleInstanceFactory<Any>(BeanDefinition(
            qualifier,
            TimeReceiver::class,
            null,
            definition = TimeReceiverDefinition,
            kind = Kind.Singleton
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory41)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory41)
        }
        KoinDefinition(module, factory41)

        // From here on every definition is a factory. FactoryInstanceFactory keeps no instance, so
        // CoreDeviceManagerDefinition runs again on every get and each caller receives its own
        // CoreDeviceManager. No eager-creation check follows, because the start-up queue holds only
        // singleton factories and there is nothing to keep.
        val factory42 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CoreDeviceManager::class,
            null,
            definition = CoreDeviceManagerDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        // For a factory, indexPrimaryType is the only registration step. Its key format is the
        // same as for singletons, so a singleton and a factory declared for the same class, name
        // and scope would share one key.
        module.indexPrimaryType(factory42)
        KoinDefinition(module, factory42)

        val factory43 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            BundleTransport::class,
            null,
            definition = BundleTransportDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        // For a factory, parameters passed with get reach the lambda on every call. Two gets of
        // BundleTransport with different parametersOf values produce two objects, each built from
        // its own parameters, whereas a singleton would see only the first set.
        module.indexPrimaryType(factory43)
        KoinDefinition(module, factory43)

        val factory44 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CardSettingsStore::class,
            null,
            definition = CardSettingsStoreDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory44)
        KoinDefinition(module, factory44)

        val factory45 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DebugOptionsApi::class,
            null,
            definition = DebugOptionsApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory45)
        KoinDefinition(module, factory45)

        // Each get of PairedDeviceDaoApi runs PairedDeviceDaoApiDefinition again. Two holders of a
        // PairedDeviceDaoApi therefore have different objects, even if both lambdas draw on the
        // shared MyDeviceDatabaseHelper singleton.
        val factory46 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            PairedDeviceDaoApi::class,
            null,
            definition = PairedDeviceDaoApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory46)
        KoinDefinition(module, factory46)

        // AccountDeviceAction and AccountAction are separate factory keys. Each get of either type
        // builds a new object from its own lambda.
        val factory47 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            AccountDeviceAction::class,
            null,
            definition = AccountDeviceActionDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory47)
        KoinDefinition(module, factory47)

        val factory48 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            AccountAction::class,
            null,
            definition = AccountActionDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory48)
        KoinDefinition(module, factory48)

        val factory49 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            LinkageDispatcher::class,
            null,
            definition = LinkageDispatcherDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory49)
        KoinDefinition(module, factory49)

        // SingleLinkageConnector and MultiLinkageConnector are separate keys. Asking for one never
        // returns the other, and each get builds a fresh connector, unlike the shared
        // LinkageManagerApi singleton above.
        val factory50 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            SingleLinkageConnector::class,
            null,
            definition = SingleLinkageConnectorDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory50)
        KoinDefinition(module, factory50)

        val factory51 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            MultiLinkageConnector::class,
            null,
            definition = MultiLinkageConnectorDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory51)
        KoinDefinition(module, factory51)

        // AutoConnectLimit is a factory, so any counter held inside an AutoConnectLimit object
        // belongs to that object alone. A second get starts from whatever state its lambda gives a
        // new instance. The same holds for ActiveSwitchPolicy next.
        val factory52 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            AutoConnectLimit::class,
            null,
            definition = AutoConnectLimitDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory52)
        KoinDefinition(module, factory52)

        val factory53 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            ActiveSwitchPolicy::class,
            null,
            definition = ActiveSwitchPolicyDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory53)
        KoinDefinition(module, factory53)

        // LinkageProcessorApi and LinkageDeviceProcessorApi are distinct factory keys built by
        // distinct lambdas, and each get yields a new processor.
        val factory54 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            LinkageProcessorApi::class,
            null,
            definition = LinkageProcessorApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory54)
        KoinDefinition(module, factory54)

        val factory55 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            LinkageDeviceProcessorApi::class,
            null,
            definition = LinkageDeviceProcessorApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory55)
        KoinDefinition(module, factory55)

        val factory56 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CapsuleAction::class,
            null,
            definition = CapsuleActionDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory56)
        KoinDefinition(module, factory56)

        // CapsuleCardClickApi is a factory key separate from CapsuleAction above, so injecting one
        // type does not give the other.
        val factory57 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CapsuleCardClickApi::class,
            null,
            definition = CapsuleCardClickApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory57)
        KoinDefinition(module, factory57)

        val factory58 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceActionApi::class,
            null,
            definition = DeviceActionApiDefinition.INSTANCE,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory58)
        KoinDefinition(module, factory58)

        // The key is HomeDataSource, and the builder is CoreBlueToothActionFactory. Callers must
        // ask for HomeDataSource, and each get runs that lambda again.
        val factory59 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            HomeDataSource::class,
            null,
            definition = CoreBlueToothActionFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory59)
        KoinDefinition(module, factory59)

        val factory60 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CardSettingsActionApi::class,
            null,
            definition = CardSettingsActionApiFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory60)
        KoinDefinition(module, factory60)

        // SmartEngineCompat comes from the common utils package but is still registered in the
        // root scope without a name. Each get builds a new SmartEngineCompat through
        // SmartEngineCompatFactory.
        val factory61 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            SmartEngineCompat::class,
            null,
            definition = SmartEngineCompatFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory61)
        KoinDefinition(module, factory61)

        // The key is DnsResultCallback, and CoreLanguageActionFactory is only the lambda that
        // builds it. Lookups match on the class literal here, so each get of DnsResultCallback
        // runs that lambda.
        val factory62 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DnsResultCallback::class,
            null,
            definition = CoreLanguageActionFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory62)
        KoinDefinition(module, factory62)

        val factory63 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceFlagStore::class,
            null,
            definition = DeviceFlagStoreFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory63)
        KoinDefinition(module, factory63)

        // DeviceRegistry is a factory, while LinkageManagerApi further up is a singleton. They are
        // different classes and so different keys. A new DeviceRegistry is built on every lookup,
        // while every caller shares one LinkageManagerApi.
        val factory64 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceRegistry::class,
            null,
            definition = DeviceRegistryFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory64)
        KoinDefinition(module, factory64)

        val factory65 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceStateStore::class,
            null,
            definition = DeviceStateStoreFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory65)
        KoinDefinition(module, factory65)

        // The key is DeviceLocalDao, built by DeviceDbUseCaseFactory. Each get of DeviceLocalDao
        // builds a new object with that lambda.
        val factory66 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceLocalDao::class,
            null,
            definition = DeviceDbUseCaseFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory66)
        KoinDefinition(module, factory66)

        val factory67 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            PairedDeviceUsecase::class,
            null,
            definition = PairedDeviceUsecaseFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory67)
        KoinDefinition(module, factory67)

        // DeviceVisibilityManager and LanguageUsecase next are factories. Each caller gets its own
        // instance, so nothing stored on one caller's object is visible to another.
        val factory68 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            DeviceVisibilityManager::class,
            null,
            definition = DeviceVisibilityManagerFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory68)
        KoinDefinition(module, factory68)

        val factory69 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            LanguageUsecase::class,
            null,
            definition = LanguageUsecaseFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory69)
        KoinDefinition(module, factory69)

        // This is the unqualified CoroutineDispatcher, which is what an injection of the bare type
        // receives. As a factory, DefaultDispatcherFactory runs on every lookup. Whether each run
        // returns the same dispatcher object depends on that lambda, not on Koin.
        val factory70 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CoroutineDispatcher::class,
            null,
            definition = DefaultDispatcherFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        // This key is "kotlinx.coroutines.CoroutineDispatcher::_root_", with an empty name part,
        // and it is what a plain get<CoroutineDispatcher>() reaches.
        module.indexPrimaryType(factory70)
        KoinDefinition(module, factory70)

        // named("io") puts "io" in the middle of the key, giving
        // "kotlinx.coroutines.CoroutineDispatcher:io:_root_". Only get(named("io")) reaches
        // IoDispatcherFactory; a plain get goes to the unnamed definition above.
        val factory71 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CoroutineDispatcher::class,
            named("io"),
            definition = IoDispatcherFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory71)
        KoinDefinition(module, factory71)

        // named("default") is a different key from the unnamed definition, even though the name
        // reads "default". A plain get<CoroutineDispatcher>() runs DefaultDispatcherFactory, while
        // get(named("default")) runs NamedDefaultDispatcherFactory; these are two separate
        // lambdas.
        val factory72 = FactoryInstanceFactory(BeanDefinition(
            qualifier,
            CoroutineDispatcher::class,
            named("default"),
            definition = NamedDefaultDispatcherFactory,
            kind = Kind.Factory
            , secondaryTypes = emptyList()
        ))
        module.indexPrimaryType(factory72)
        KoinDefinition(module, factory72)
    }
}
