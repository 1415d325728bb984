package com.heytap.mydevices.core.ui.viewmodel

import aa.AJ
import aa.AirpodsViewModel
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager

val coreViewModleModule = AJ.b(false) {

        factory { AirpodsViewModel(get()) }

        // Factory: every resolution builds a new, unshared manager.
        factory { AirpodsBluetoothManager() }
}
