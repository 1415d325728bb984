/*
 * Koin module creating a new view model, each with a fresh Bluetooth manager.
 */
package com.heytap.mydevices.core.ui.viewmodel

import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import org.koin.dsl.module

val coreViewModleModule = module(false) {

        factory { AirpodsDiscoveryViewModel(get()) }

        factory { AirpodsBluetoothManager() }
}
