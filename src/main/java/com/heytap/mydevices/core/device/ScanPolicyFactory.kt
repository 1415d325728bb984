/*
 * Exposes the three Koin-injected scanners as a new list on each read, in fixed order:
 * SmartHomeScanner, then the OpScanner and BluetoothScanner instances.
 */
package com.heytap.mydevices.core.device

import app.core.DeviceScanner
import app.core.SmartHomeScanner
import app.core.OpScanner
import app.core.BluetoothScanner
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ScanPolicyFactory:KoinComponent {

    val smartHomeScanner by inject<SmartHomeScanner>()

    val bleScanner by inject<OpScanner>()

    val wifiScanner by inject<BluetoothScanner>()

    val scanners:List<DeviceScanner>
        get() = listOf(smartHomeScanner,bleScanner,wifiScanner)
}
