/*
 * Tests whether a profile connection state integer equals BluetoothProfile.STATE_CONNECTED.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.bluetooth.BluetoothProfile

internal fun isConnectedState(state: Int): Boolean = state == BluetoothProfile.STATE_CONNECTED
