/*
 * Declares a Koin module with nine factory definitions, so each injection or lookup builds a fresh
 * instance. Each get() resolves the next constructor argument from the Koin graph by its expected
 * type. The argument order must match the constructor, and every requested type needs a definition
 * somewhere, or Koin fails when the instance is created.
 */
package com.oplus.mydevices.injector

import app.core.AirpodsBluetoothStore
import app.core.DeviceHomeActions
import app.core.QuickCardSettingsViewModelConfig
import com.heytap.mydevices.core.ui.viewmodel.AirpodsDiscoveryViewModel
import com.oplus.mydevices.deviceui.devicecard.viewmodel.DeviceHomeViewModel
import com.oplus.mydevices.deviceui.devicecard.viewmodel.ModelListViewModel
import com.oplus.mydevices.deviceui.devicecard.viewmodel.SupportCategoryViewModel
import com.oplus.mydevices.deviceui.edit.HiddenCardsEditViewModel
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import com.oplus.mydevices.remotecards.quickcardsettings.QuickCardSettingsViewModel
import com.oplus.mydevices.remotecards.settings.CardSettingsViewModel
import org.koin.dsl.module

val viewModelModule = module {
    factory { HiddenCardsEditViewModel(get(), get(), get()) }
    factory {
        // DeviceHomeActions is built inline from eight resolved dependencies, so each
        // DeviceHomeViewModel holds its own instance rather than a shared one.
        DeviceHomeViewModel(
            DeviceHomeActions(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        )
    }
    factory {
        SupportCategoryViewModel(
            get()
        )
    }
    factory {
        CardSettingsViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    factory { ModelListViewModel(get()) }
    // QuickCardSettingsViewModelConfig is likewise created per view model rather than shared.
    factory {
        QuickCardSettingsViewModel(
            QuickCardSettingsViewModelConfig(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        )
    }
    factory { AirpodsDiscoveryViewModel(get()) }
    factory { DevicePreviewViewModel(get(), get(), get()) }
    // Because this is a factory, each consumer that injects AirpodsBluetoothStore gets a separate
    // instance, and no store state is shared through Koin.
    factory {
        AirpodsBluetoothStore(
            get()
        )
    }
}
