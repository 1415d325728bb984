/*
 * Asks the Bluetooth adapter wrapper to connect to the fragment's mMac address and returns its
 * success flag.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper

internal fun connectDevice(fragment: AirpodsFragment): Boolean = OplusBluetoothAdapterWrapper.connect(fragment.mMac)
