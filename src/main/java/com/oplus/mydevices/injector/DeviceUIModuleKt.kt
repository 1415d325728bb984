/*
 * Registers the device UI's dependencies with Koin. Shared managers are lazily created singletons,
 * and lightweight helpers are factories. Four Bluetooth card providers share one interface and are
 * told apart only by name. The smart home manager is chosen at creation time from a device
 * capability check. The base definitions are pulled in first, inside this same module block.
 */
package com.oplus.mydevices.injector

import app.core.AccountManagerApi
import app.core.BtCardProvider
import app.core.CarLinkDevicePlugin
import app.core.ContentSource
import app.core.SmartHomeManagerApi
import app.core.DnsResultCallback
import app.core.DnsResultCallbackImpl
import app.core.HealthCardActionProducer
import app.core.ProductManagerApi
import app.core.RealMeDeviceControl
import app.core.RequestExecutor
import app.core.SmartHomeDeviceControl
import app.core.SmartHomeSdkRequestSource
import app.core.PairedDeviceAction
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.account.AccountManager
import com.oplus.mydevices.account.AccountSdkAction
import com.oplus.mydevices.push.PushManager
import com.oplus.mydevices.push.PushRegister
import com.oplus.mydevices.push.PushRegisterAction
import com.oplus.mydevices.smarthome.ProductManager
import com.oplus.mydevices.smarthome.SmartHomeManager
import com.oplus.mydevices.smarthome.SmarthomeManagerCompat
import com.oplus.mydevices.smarthome.action.ProductAction
import com.oplus.mydevices.smarthome.action.SmartHomeAction
import com.oplus.mydevices.smarthome.action.SmarthomeActionCompat
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val deviceUiModule = module {
    deviceUIModuleBase()
    // The account SDK action is built from the Android context, and the manager is paired with the
    // dependency qualified "default".
    single<AccountManagerApi> { AccountManager(androidContext().let { AccountSdkAction(it) }, get(named("default"))) }
    // The engine check runs when this singleton is first resolved, and the chosen implementation
    // is then kept for the life of the container.
    single<SmartHomeManagerApi> {
        // Smart engine devices use the full smart home stack, others the compat one
        if (SmartEngineCompat().canUseEngineFeature()) {
            // The action and the manager both get the IO scope, and the action also gets the
            // default scope.
            SmartHomeManager(
                CardsApplication.getContext(),
                get(),
                get(),
                SmartHomeAction(
                    CardsApplication.getContext(),
                    get(),
                    get(named("ApplicationIOScope")),
                    get(named("ApplicationDefaultScope")),
                ),
                get(),
                get(),
                get(named("ApplicationIOScope"))
            )
        } else {
            // The compat action takes the injected dependency before the context, the reverse of
            // SmartHomeAction, so argument order matters when editing.
            SmarthomeManagerCompat(
                get(),
                get(),
                SmarthomeActionCompat(
                    get(),
                    CardsApplication.getContext(),
                    get(named("ApplicationIOScope")),
                    get(named("ApplicationDefaultScope")),
                ),
                get(),
                get(),
                get(named("ApplicationIOScope"))
            )
        }
    }
    single<ProductManagerApi> { ProductManager(ProductAction(get()), get(), get(), get(), get(), get()) }
    // The push manager is exposed only as ContentSource, with the "io"-qualified dependency last.
    single<ContentSource> {
        PushManager(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(named("io")),

            )
    }
    // PushRegister is registered under its concrete type, so callers must request that type.
    single { PushRegister(get(), get(), get(), get(named("io"))) }
    // Each provider must be fetched with its name; an unqualified request for BtCardProvider
    // matches none of these.
    single<BtCardProvider>(named("carlink")) { CarLinkDevicePlugin() }
    single<BtCardProvider>(named("health")) { HealthCardActionProducer(get()) }
    single<BtCardProvider>(named("realme")) { RealMeDeviceControl(get()) }
    single<BtCardProvider>(named("smartHome")) { SmartHomeDeviceControl(get()) }
    // Factories build a new instance on every injection, unlike the singles above.
    factory<DnsResultCallback> { DnsResultCallbackImpl(get()) }
    factory<RequestExecutor> { PushRegisterAction(get()) }
    factory<SmartHomeSdkRequestSource> { PairedDeviceAction(get()) }
    factory { AirpodsBluetoothManager() }
}
